/*
 * Groups statistic data returned together: one general analysis object and three lists whose
 * elements are nested holders with public fields.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import java.io.Serializable;
import java.util.List;

public class CustomerStatisticBean implements Serializable {
    /**
     * The outer class and every nested type implement Serializable, so the whole graph can be
     * written; a non-Serializable element would make writeObject throw.
     */
    public GeneralAnalysis data;
    public List<SourceDistributed> lydata;
    public List<LineaData> linedata;
    public List<ShareStatistic> fxdata;

    public static class LineDataByShow implements Serializable {
        public String date;
        public int data;
    }

    /**
     * Counts here are strings, unlike LineaData's ints, so callers must parse them before doing
     * arithmetic.
     */
    public static class GeneralAnalysis implements Serializable {
        public String xzllr;
        public String fwcs;
        public String fxcs;
        public String fwsj;
    }

    public static class SourceDistributed implements Serializable {
        public String fcount;
        public String type;
        public String typename;
        public String bili;
    }

    /**
     * The int fields read 0 when absent, so a missing value looks the same as a real zero.
     */
    public static class LineaData implements Serializable {
       public String date;
       public int fwcs;
       public int fxcs;
       public int llrs;
       public int llsj;
    }

    public static class ShareStatistic implements Serializable {
      public String fcount;
      public String deptname;
      public String realname;
    }
}
