// Stand-in for OnekeyShare (cn.sharesdk.onekeyshare): lets the app adjust the parameters for the
// platform shared to.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
