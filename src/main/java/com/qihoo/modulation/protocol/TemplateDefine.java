/*
 * Maps each template id string to the fully qualified name of the class that handles it, with one
 * enum constant per id. Each constant pairs an id with Class.getName() of its implementation. When
 * the enum is initialized, its static block copies every pair into ID_TO_CLASS_NAME, so lookups go
 * by id string rather than by constant name.
 */
package com.qihoo.modulation.protocol;

import com.qihoo.modulation.protocol.impl.TemplateCard4000;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2001;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2002;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2003;
import com.qihoo.modulation.protocol.impl.TemplateItem100000;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashPkgs1002;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1004;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1005;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1006;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1007;

import java.util.HashMap;
import java.util.Map;

/**
 * 下面列举了当前所有的模版ID类型，以及与其对应的类名称
 */
public class TemplateDefine{

    public static enum TemplateType{
        T01_00004000_00000000("01_00004000_00000000", TemplateCard4000.class.getName()),

        T09_00002001_00000000("09_00002001_00000000", TemplateCardRecommend2001.class.getName()),
        T09_00002002_00000000("09_00002002_00000000", TemplateCardRecommend2002.class.getName()),
        T09_00002003_00000000("09_00002003_00000000", TemplateCardRecommend2003.class.getName()),

        T01_00004000_00001000("01_00004000_00001000", TemplateItem100000.class.getName()),

        T09_00000000_00001001("09_00000000_00001001", TemplateItemNeedInstall1001.class.getName()),
        T09_00000000_00001002("09_00000000_00001002", TemplateItemFlashPkgs1002.class.getName()),
        T09_00000000_00001003("09_00000000_00001003", TemplateItemFlashApp1003.class.getName()),

        /**
         * The map key is the id string, not the constant name: this constant is found under
         * "09_00002001_00001004", and the next two are likewise found under their own ids rather
         * than their names.
         */
        T09_00000000_00001004("09_00002001_00001004", TemplateItemRecommend1004.class.getName()),
        T09_00000000_00001005("09_00002002_00001005", TemplateItemRecommend1005.class.getName()),
        T09_00000000_00001006("09_00002003_00001006", TemplateItemRecommend1006.class.getName()),

        T09_00000000_00001007("09_00000000_00001007", TemplateItemRecommend1007.class.getName()),

        ;

        public final String id;
        public final String className;

        /**
         * Only the static block below fills this map, giving twelve entries; because it is a
         * HashMap, put keeps the last class name if two constants ever share an id.
         */
        public static final Map<String, String> ID_TO_CLASS_NAME = new HashMap<String, String>();

        static {
            // Enum constants are constructed before later static code runs, so values() already
            // holds every constant when this loop starts.
            for (TemplateType e : TemplateType.values()) {
                ID_TO_CLASS_NAME.put(e.id, e.className);
            }
        }

        private TemplateType(String id, String className){
            this.id = id;
            this.className = className;
        }
    }
}
