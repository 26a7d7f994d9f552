// Stand-in for ShareSDK (cn.sharesdk): a share platform, known by its name, and the parameters of a
// share on it. Sharing is a service that is not rebuilt here (see OnekeyShare).
package cn.sharesdk.framework;

public class Platform {

    /** ShareParams share type of a WeChat mini program. */
    public static final int SHARE_WXMINIPROGRAM = 11;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {

        private int shareType;
        private String wxUserName;
        private String wxPath;
        private String url;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getWxUserName() {
            return wxUserName;
        }

        public void setWxUserName(String wxUserName) {
            this.wxUserName = wxUserName;
        }

        public String getWxPath() {
            return wxPath;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
