/*
 * Holds a list of per-company entries, each with an id, a name, and in and out counts kept as
 * strings.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import java.io.Serializable;
import java.util.List;

public class LeagueStatisticBean implements Serializable {
    public List<LeagueListItem> ieagueList;

    public static class LeagueListItem implements Serializable {
        public String companyid;
        public String name;
        public String inNum;
        public String outNum;
    }

}
