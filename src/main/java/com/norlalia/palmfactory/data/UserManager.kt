/*
 * Keeps the signed-in session in the default MMKV store. Each string property reads and writes one
 * MMKV key, and the user record is saved as Gson JSON under "UserInfo" and parsed back on every
 * read. One shared instance, UserManager.ins, caches the last parsed user. Login state depends on
 * whether the stored user has a user id. Logout wipes every MMKV key and the search and
 * tag-history tables in Stores.db.
 */
package com.norlalia.palmfactory.data

import com.google.gson.Gson
import com.norlalia.palmfactory.module.data.bean.InfoCentreTagHistoryBean
import com.norlalia.palmfactory.module.example.bean.ExampleTagHistoryBean
import com.norlalia.palmfactory.module.home.bean.CompanyTagHistoryBean
import com.norlalia.palmfactory.module.home.bean.SearchRecordBean
import com.norlalia.palmfactory.module.home.bean.TeamTagHistoryBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.product.bean.ProductTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.GlobalTagHistoryBean
import com.tencent.mmkv.MMKV

class UserManager {

    companion object {

        val ins: UserManager = UserManager()

    }

    /**
     * Holds the last successfully parsed user; getUserInfo falls back to it when the stored JSON
     * cannot be parsed.
     */
    private var user: UserInfoBean = UserInfoBean()


    var token: String
        get() {
            // A missing key and an empty stored value both come back as "", so callers never get
            // null; the other string properties follow the same rule.
            MMKV.defaultMMKV().decodeString("token").run {
                return if (this.isNullOrEmpty()) "" else this
            }
        }
        set(token) {
            MMKV.defaultMMKV().encode("token", token)
        }

    var qiNiuToken: String
        get() {
            MMKV.defaultMMKV().decodeString("qiniutoken").run {
                return if (this.isNullOrEmpty()) "" else this
            }
        }
        set(qiNiuToken) {
            MMKV.defaultMMKV().encode("qiniutoken", qiNiuToken)
        }

    var qiNiuDomain: String
        get() {
            MMKV.defaultMMKV().decodeString("qiNiuDomain").run {
                return if (this.isNullOrEmpty()) "" else this
            }
        }
        set(qiNiuDomain) {
            MMKV.defaultMMKV().encode("qiNiuDomain", qiNiuDomain)
        }

    var qiNiuAccessKey: String
        get() {
            MMKV.defaultMMKV().decodeString("qiniuaccesskey").run {
                return if (this.isNullOrEmpty()) "" else this
            }
        }
        set(qiniuaccesskey) {
            MMKV.defaultMMKV().encode("qiniuaccesskey", qiniuaccesskey)
        }

    var qiNiuSecretKey: String
        get() {
            MMKV.defaultMMKV().decodeString("qiniusecretkey").run {
                return if (this.isNullOrEmpty()) "" else this
            }
        }
        set(qiniusecretkey) {
            MMKV.defaultMMKV().encode("qiniusecretkey", qiniusecretkey)
        }

    fun setUserInfoJson(user: UserInfoBean) {
        // Overwrites the whole record; nothing is merged with the previous JSON.
        MMKV.defaultMMKV().encode("UserInfo", Gson().toJson(user))
    }

    fun getUserInfo(): UserInfoBean {
        MMKV.defaultMMKV().decodeString("UserInfo").run {
            return if (this.isNullOrEmpty()) {
                UserInfoBean()
            } else {
                try {
                    // On success the parsed bean replaces the cached user. If Gson throws, the
                    // UserInfoBean() built in the catch is discarded, and the previously cached
                    // user (or the initial empty bean) is returned instead.
                    user = Gson().fromJson(
                        MMKV.defaultMMKV().decodeString("UserInfo"),
                        UserInfoBean::class.java
                    )
                } catch (e: Exception) {

                    UserInfoBean()
                }
                user
            }
        }

    }

    /**
     * The stored user as the Kotlin screens read it (`UserManager.ins.userInfo`); the same as
     * getUserInfo().
     */
    val userInfo: UserInfoBean
        @JvmName("userInfo") get() = getUserInfo()

    fun isLogin(): Boolean {
        // Parses the stored JSON on every call. With nothing stored, an empty UserInfoBean is
        // returned, so this is false unless its id has been set.
        return getUserInfo().getUserid() != null
    }

    fun logout() {
        // clearAll removes every key in the default store, including the token, the qiNiu values
        // and UserInfo, not only the user record.
        MMKV.defaultMMKV().clearAll()
        Stores.db.delete(SearchRecordBean::class.java)
        Stores.db.delete(GlobalTagHistoryBean::class.java)
        Stores.db.delete(ProductTagHistoryBean::class.java)
        Stores.db.delete(ExampleTagHistoryBean::class.java)
        Stores.db.delete(CompanyTagHistoryBean::class.java)
        Stores.db.delete(TeamTagHistoryBean::class.java)
        Stores.db.delete(InfoCentreTagHistoryBean::class.java)
    }

}
