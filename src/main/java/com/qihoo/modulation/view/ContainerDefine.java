package com.qihoo.modulation.view;

import com.qihoo.modulation.view.impl.ContainerCardRecommend2001;
import com.qihoo.modulation.view.impl.ContainerCardRecommend2002;
import com.qihoo.modulation.view.impl.ContainerCardRecommend2003;
import com.qihoo.modulation.view.impl.ContainerItem100000;
import com.qihoo.modulation.view.impl.ContainerItemFlashApp1003;
import com.qihoo.modulation.view.impl.ContainerItemFlashPkgs1002;
import com.qihoo.modulation.view.impl.ContainerItemNeedInstall1001;
import com.qihoo.modulation.view.impl.ContainerItemRecommend1004;
import com.qihoo.modulation.view.impl.ContainerItemRecommend1005;
import com.qihoo.modulation.view.impl.ContainerItemRecommend1006;
import com.qihoo.modulation.view.impl.ContainerItemRecommend1007;

import java.util.HashMap;
import java.util.Map;

/**
 * Which container shows a template, by the template's containerid (the ids of TemplateDefine),
 * and the adapter view type of each container.
 */
public class ContainerDefine {

    public static enum ContainerType {
        C09_00002001_00000000("09_00002001_00000000", ContainerCardRecommend2001.class.getName()),
        C09_00002002_00000000("09_00002002_00000000", ContainerCardRecommend2002.class.getName()),
        C09_00002003_00000000("09_00002003_00000000", ContainerCardRecommend2003.class.getName()),

        C01_00004000_00001000("01_00004000_00001000", ContainerItem100000.class.getName()),

        C09_00000000_00001001("09_00000000_00001001", ContainerItemNeedInstall1001.class.getName()),
        C09_00000000_00001002("09_00000000_00001002", ContainerItemFlashPkgs1002.class.getName()),
        C09_00000000_00001003("09_00000000_00001003", ContainerItemFlashApp1003.class.getName()),

        C09_00002001_00001004("09_00002001_00001004", ContainerItemRecommend1004.class.getName()),
        C09_00002002_00001005("09_00002002_00001005", ContainerItemRecommend1005.class.getName()),
        C09_00002003_00001006("09_00002003_00001006", ContainerItemRecommend1006.class.getName()),

        C09_00000000_00001007("09_00000000_00001007", ContainerItemRecommend1007.class.getName()),
        ;

        public final String id;
        public final String className;

        public static final Map<String, String> TYPE_2_CLASS_NAME = new HashMap<String, String>();
        /** The view type of a container is its position here, from 0 to values().length - 1. */
        public static final Map<String, Integer> TYPE_2_VIEW_TYPE = new HashMap<String, Integer>();

        static {
            for (ContainerType e : ContainerType.values()) {
                TYPE_2_CLASS_NAME.put(e.id, e.className);
                TYPE_2_VIEW_TYPE.put(e.id, e.ordinal());
            }
        }

        private ContainerType(String id, String className) {
            this.id = id;
            this.className = className;
        }
    }
}
