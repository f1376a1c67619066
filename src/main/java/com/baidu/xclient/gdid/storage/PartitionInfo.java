/*
 * Plain holder for five public string fields, none assigned here.
 */
package com.baidu.xclient.gdid.storage;

public class PartitionInfo {

  public String first;
  public String second;
  public String third;
  public String fourth;
  public String fifth;
}
