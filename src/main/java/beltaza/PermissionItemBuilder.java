/*
 * Turns a list of permission type codes into list rows: a header item followed by one
 * PermissionItem per recognised code, in input order. Each row's granted state comes from a
 * FlagHelper flag, and every row gets the caller's enabled value.
 */
package beltaza;

import java.util.ArrayList;
import java.util.List;

public class PermissionItemBuilder {
    public static List<ModulationItem> buildPermissionItems(List<Integer> permissions, boolean enaled) {
        List<ModulationItem> items = null;
        // A null or empty input returns null rather than an empty list, so callers must handle
        // null; otherwise the header is always the first element.
        if (permissions != null && permissions.size() > 0) {
            items = new ArrayList<ModulationItem>();
            final PermissionHeaderItem pii = new PermissionHeaderItem();
            items.add(pii);
            for (int permission : permissions) {
                // Only codes 3, 2 and 4 produce rows, other codes are skipped, and a repeated code
                // produces a repeated row. For example, [4, 9, 3] gives the header, then a
                // call-log row, then a contacts row.
                switch (permission) {
                    case 3: {
                        PermissionItem pi_contact = new PermissionItem();
                        pi_contact.title = "联系人相关设置";
                        pi_contact.description = "联系人“读取/修改”权限，用于联系人资料迁移";
                        pi_contact.type2 = 3;
                        FlagHelper flagHelper = new FlagHelper(AppContext.getContext());
                        // granted reads isFlagEnabled for the type, not the runtime permission, so
                        // it reflects only the stored flag.
                        pi_contact.granted = flagHelper.isFlagEnabled(3);
                        pi_contact.enabled = enaled;
                        items.add(pi_contact);
                        break;
                    }

                    case 2: {
                        PermissionItem pi_sms = new PermissionItem();
                        pi_sms.title = "短信相关设置";
                        pi_sms.description = "短信“读取/修改”权限，用于短信资料迁移";
                        pi_sms.type2 = 2;
                        FlagHelper flagHelper = new FlagHelper(AppContext.getContext());
                        pi_sms.granted = flagHelper.isFlagEnabled(2);
                        pi_sms.enabled = enaled;
                        items.add(pi_sms);
                        break;
                    }

                    case 4: {
                        PermissionItem pi_calllogs = new PermissionItem();
                        pi_calllogs.title = "通话记录相关权限";
                        pi_calllogs.description = "通话记录“读取/修改”权限，用于通话记录资料迁移";
                        pi_calllogs.type2 = 4;
                        FlagHelper flagHelper = new FlagHelper(AppContext.getContext());
                        pi_calllogs.granted = flagHelper.isFlagEnabled(4);
                        pi_calllogs.enabled = enaled;
                        items.add(pi_calllogs);
                        break;
                    }
                }
            }
        }
        return items;
    }
}
