/*
 * Models the home feed as a tree of plain getter and setter holders. The root holds the banner
 * list and the module list. Each module carries two branches: a list of entries and a paged map of
 * examples, with the examples two levels further down. Nothing here computes anything. A reader
 * must check the module's showtype before choosing a branch, because the other branch is not meant
 * for that row. Unset lists and objects read as null, and unset int codes read as 0.
 */
package com.norlalia.palmfactory.module.home.bean;

import java.util.List;

/**
 * Home page feed: banners and one module per row. A module with showtype 3 shows examples
 * (map, one page of them); the others show list.
 */
public class HomeListModuleBean {

    /**
     * Banners and modules are independent of each other, so either list can be null or empty while
     * the other has items.
     */
    private List<BannerListBean> bannerList;
    private List<ModuleviewListBean> moduleviewList;

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    public List<ModuleviewListBean> getModuleviewList() {
        return moduleviewList;
    }

    public void setModuleviewList(List<ModuleviewListBean> moduleviewList) {
        this.moduleviewList = moduleviewList;
    }

    /**
     * linktype 1 opens an in-app target chosen by skiptype (0 web page, 1 product, 2 company,
     * 3 example, by skipid); linktype 2 opens bannerurl.
     */
    public static class BannerListBean {

        private String bannertxt;
        private String bannerimg;
        private String bannerurl;
        private String skipid;
        /**
         * skiptype is an int that defaults to 0. Under linktype 1, a banner whose skiptype was
         * never set therefore reads as the web page target.
         */
        private int skiptype;
        /**
         * linktype also defaults to 0. That value is neither 1 nor 2, so a banner with no linktype
         * set falls outside both documented cases.
         */
        private int linktype;

        public String getBannertxt() {
            return bannertxt;
        }

        public void setBannertxt(String bannertxt) {
            this.bannertxt = bannertxt;
        }

        public String getBannerimg() {
            return bannerimg;
        }

        public void setBannerimg(String bannerimg) {
            this.bannerimg = bannerimg;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        public String getSkipid() {
            return skipid;
        }

        public void setSkipid(String skipid) {
            this.skipid = skipid;
        }

        public int getSkiptype() {
            return skiptype;
        }

        public void setSkiptype(int skiptype) {
            this.skiptype = skiptype;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }
    }

    /**
     * One row of the feed. viewname and androidlink belong to the row as a whole, while each entry
     * in list carries its own androidlink as well.
     */
    public static class ModuleviewListBean {

        private String viewname;
        /**
         * This row-level link is a separate field from ListBeanX.androidlink, and the two can hold
         * different values. A change to how entries open must pick which of the two it reads.
         */
        private String androidlink;
        /**
         * An unset showtype reads 0. Since 0 is not 3, such a row takes the list branch and its
         * map is ignored.
         */
        private int showtype;
        /**
         * ListBeanX is a different type from MapBean.ListBean despite the similar names. These
         * entries carry an id and an androidlink; the examples carry eid, content and publishtime
         * instead.
         */
        private List<ListBeanX> list;
        /**
         * Used for showtype 3 rows; for any other row it is typically left null, so it is
         * null-checked like any unset object field.
         */
        private MapBean map;

        public String getViewname() {
            return viewname;
        }

        public void setViewname(String viewname) {
            this.viewname = viewname;
        }

        public String getAndroidlink() {
            return androidlink;
        }

        public void setAndroidlink(String androidlink) {
            this.androidlink = androidlink;
        }

        public int getShowtype() {
            return showtype;
        }

        public void setShowtype(int showtype) {
            this.showtype = showtype;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public void setList(List<ListBeanX> list) {
            this.list = list;
        }

        public MapBean getMap() {
            return map;
        }

        public void setMap(MapBean map) {
            this.map = map;
        }

        /**
         * An entry of a plain module, opened at androidlink with its id.
         */
        public static class ListBeanX {

            private String id;
            private String title;
            private String logo;
            private String introduction;
            private String androidlink;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getIntroduction() {
                return introduction;
            }

            public void setIntroduction(String introduction) {
                this.introduction = introduction;
            }

            public String getAndroidlink() {
                return androidlink;
            }

            public void setAndroidlink(String androidlink) {
                this.androidlink = androidlink;
            }
        }

        /**
         * One page of examples; totalCount is the number of examples, as the home page asks for
         * one example a page.
         */
        public static class MapBean {

            /**
             * With one example per page, this count is also the number of pages: totalCount 5
             * means five pages of one example each.
             */
            private int totalCount;
            /**
             * Holds only the example or examples of the requested page, not all totalCount of
             * them.
             */
            private List<ListBean> list;

            public int getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * An example; logo holds up to three image urls separated by commas.
             */
            public static class ListBean {

                /**
                 * Carries the same six fields as ExampleDetailBean.ExampleMapBean, but it is a
                 * separate type. A value here cannot be passed where an ExampleMapBean is expected
                 * without copying its fields across.
                 */
                private String eid;
                private String title;
                /**
                 * Splitting this value on commas yields the urls. For example, "a,b,c" gives three
                 * urls and a value with no comma gives one.
                 */
                private String logo;
                private String introduction;
                private String content;
                private String publishtime;

                public String getEid() {
                    return eid;
                }

                public void setEid(String eid) {
                    this.eid = eid;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getLogo() {
                    return logo;
                }

                public void setLogo(String logo) {
                    this.logo = logo;
                }

                public String getIntroduction() {
                    return introduction;
                }

                public void setIntroduction(String introduction) {
                    this.introduction = introduction;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getPublishtime() {
                    return publishtime;
                }

                public void setPublishtime(String publishtime) {
                    this.publishtime = publishtime;
                }
            }
        }
    }
}
