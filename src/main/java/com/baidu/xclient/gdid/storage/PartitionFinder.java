/*
 * Scans /dev/block/platform for a by-name folder listing both boot and system, and on a match
 * returns the shortest entry name directly under /dev/block/platform, skipping by-name and by-num.
 * findBlockDevice looks inside each platform entry, while findLastBlockDevice looks one level
 * deeper, inside only the last listed entry. Both return an empty string when nothing matches and
 * null when a listing fails or anything throws.
 */
package com.baidu.xclient.gdid.storage;

import android.text.TextUtils;

import com.baidu.xclient.gdid.util.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;

public class PartitionFinder {

  /**
   * 若 /dev/block/platform 下某个子目录含有带 boot 与 system 的 by-name 目录，
   * 返回 /dev/block/platform 下名称最短的条目（by-name、by-num 除外）
   */
  public static String findBlockDevice() {
    try {
      File f = new File("/dev/block/platform");
      String[] path = f.list();
      if (null == path) {
        return null;
      }

      String md = "";
      for (String p : path) {
        File dir = new File(f, p);
        if (!dir.isDirectory()) {
          continue;
        }

        String[] pt = dir.list();
        if (pt == null || pt.length == 0) {
          continue;
        }

        boolean hit = false;
        for (String part : pt) {
          if (!"by-name".equals(part)) {
            continue;
          }
          File f2 = new File(dir, "by-name");
          if (!f2.isDirectory()) {
            continue;
          }
          String[] names = f2.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
              return "boot".equals(name) || "system".equals(name);
            }
          });
          // The filter admits only boot and system, and names in a directory are unique, so a
          // length of 2 means both exist.
          if (names != null && names.length == 2) {
            hit = true;
            break;
          }
        }
        if (hit) {
          // md survives across outer iterations, but every hit scans the same list, so further
          // hits yield the same minimum.
          for (String p2 : path) {
            if ("by-name".equals(p2) || "by-num".equals(p2)) {
              continue;
            }
            // A later name replaces md only when strictly shorter, so ties keep the first: [soc,
            // msm, platform-x] gives soc.
            if (!TextUtils.isEmpty(md) && md.length() <= p2.length()) {
              continue;
            }
            md = p2;
          }
        }
      }
      return md;
    } catch (Throwable t) {
      ErrorLogger.log(t);
      return null;
    }
  }

  public static String findLastBlockDevice() {
    try {
      File file = new File("/dev/block/platform");
      String[] platforms = file.list();
      if (platforms == null) {
        return null;
      }
      if (platforms.length == 0) {
        return null;
      }

      // File.list promises no order, so this is whichever entry the listing happens to end with.
      String last = platforms[platforms.length - 1];

      String[] device = new File(file, last).list();
      if (device == null) {
        return null;
      }

      if (device.length == 0) {
        return null;
      }

      String md = "";
      for (String p : device) {
        // Each child of the last entry is checked for its own by-name folder, one level deeper
        // than in findBlockDevice.
        File dir = new File(new File(file, last), p);
        if (!dir.isDirectory()) {
          continue;
        }

        String[] pt = dir.list();
        if (pt == null || pt.length == 0) {
          continue;
        }

        boolean hit = false;
        for (String part : pt) {
          if (!"by-name".equals(part)) {
            continue;
          }
          File f2 = new File(dir, "by-name");
          if (!f2.isDirectory()) {
            continue;
          }
          String[] names = f2.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
              return "boot".equals(name) || "system".equals(name);
            }
          });
          if (names != null && names.length == 2) {
            hit = true;
            break;
          }
        }
        if (hit) {
          for (String p2 : platforms) {
            if ("by-name".equals(p2) || "by-num".equals(p2)) {
              continue;
            }
            if (!TextUtils.isEmpty(md) && md.length() <= p2.length()) {
              continue;
            }
            md = p2;
          }
        }
      }
      return md;
    } catch (Throwable t) {
      ErrorLogger.log(t);
      return null;
    }
  }
}
