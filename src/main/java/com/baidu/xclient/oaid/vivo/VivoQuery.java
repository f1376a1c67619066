/*
 * Reads identifiers from a content provider: queryIdentifier picks a URI by identifier code,
 * queries it and returns the "value" column of the first row. Codes 1 and 2 append the given
 * package name to the path, while code 0 ignores it, so null is fine there. A null cursor or an
 * empty result gives null.
 */
package com.baidu.xclient.oaid.vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * OAID信息来源获取类
 */
public class VivoQuery {

    public Context context;

    public VivoQuery(final Context context) {
        this.context = context;
    }

    /**
     * 查询标识信息：0为OAID，1为VAID，2为AAID
     */
    public String queryIdentifier(int identifier, String packageName) {

        String id = null;
        Uri vivoContentUri = null;

        switch (identifier) {
            case 0:
                vivoContentUri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                break;
            case 1:
                vivoContentUri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/VAID_" +
                        packageName);
                break;
            case 2:
                vivoContentUri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/AAID_" +
                        packageName);
                break;
            default:
                break;
        }

        Cursor cursor = context.getContentResolver().query(vivoContentUri,
                null, null, null, null);

        if (cursor == null) {
            return null;
        }

        // Only the first row is read; any further rows are ignored.
        if (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("value"));
        }

        cursor.close();

        return id;
    }

}
