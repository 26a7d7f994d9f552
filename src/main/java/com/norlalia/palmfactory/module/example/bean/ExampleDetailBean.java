package com.norlalia.palmfactory.module.example.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An example (exampleMap) and the user's collection folders (slList).
 */
public class ExampleDetailBean {
    public ExampleMapBean exampleMap;
    public List<SlListBean> slList;

    /**
     * The example itself; content is HTML. It is Serializable because it is handed to ShareHelper.
     */
    public static class ExampleMapBean implements Serializable {
        public String eid;
        public String title;
        public String logo;
        public String introduction;
        public String content;
        public String publishtime;
    }

    /**
     * A collection folder and the number of items in it.
     */
    public static class SlListBean {
        public String id;
        public String name;
        public int catalogcount;
    }
}
