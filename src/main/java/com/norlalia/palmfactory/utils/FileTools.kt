/*
 * Classifies file names by substring and builds the cache paths where downloaded files are kept
 * per user. The type checks lowercase the name and look for extension text anywhere in it;
 * BrowseTools.openFile uses them to choose a viewer, and getFileTypeImg and isDefaultIconFile use
 * related lists for icons. Most path getters go through getBaseCachePath, which needs init to have
 * set context and reads the current user's phone from UserManager, so they must run after init.
 * Paths are only built as strings and no directory is created here, while delFile removes a tree
 * recursively.
 */
package com.norlalia.palmfactory.utils

import android.content.Context
import android.os.Environment
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 文件工具类
 */
class FileTools {
    companion object {
        /**
         * Set by init; getBaseCachePath reads it, so every per-user path getter throws
         * UninitializedPropertyAccessException if called before init.
         */
        lateinit var context: Context
        private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        fun init(content: Context) {
            context = content
        }

        /**
         * 是否是pdf文件
         * @param name 文件名称
         * @return true为pdf文件 false不是
         */
        fun isPDFType(name: String): Boolean {
            return name.toLowerCase().contains("pdf")
        }

        /**
         * 是否是office文件
         * @param name 文件名称
         * @return true为office文件 false不是
         */
        fun isOfficeType(name: String): Boolean {
            // Also matches the newer formats, e.g. "a.docx" contains "doc" and returns true.
            return name.toLowerCase().contains("doc") || name.toLowerCase().contains("ppt") || name.toLowerCase().contains("xls")
        }

        /**
         * 是否是图片文件
         * @param name 文件名称
         * @return true为图片文件 false不是
         */
        fun isImgType(name: String): Boolean {
            return name.toLowerCase().contains("png") || name.toLowerCase().contains("jpg") || name.toLowerCase().contains("jpeg") || name.toLowerCase().contains("gif")
        }

        /**
         * 是否是视频文件
         * @param name 文件名称
         * @return true为视频文件 false不是
         */
        fun isVideoType(name: String): Boolean {
            // m3u8 names an HLS playlist, so streamed video counts as video as well as mp4 files.
            return name.toLowerCase().contains("mp4") || name.toLowerCase().contains("m3u8")
        }

        /**
         * 是否默认图标文件
         * @param name 文件名称
         * @return true为默认图标文件 false不是
         */
        fun isDefaultIconFile(name: String): Boolean {
            return name.toLowerCase().contains("pdf") || name.toLowerCase().contains("doc") || name.toLowerCase().contains("ppt")
                    || name.toLowerCase().contains("xls") || name.toLowerCase().contains("zip")
        }

        /**
         * 获取文件类型对应图标
         * @param type 类型
         * @return 图标
         */
        fun getFileTypeImg(type: String) = when {
            // Branches are tried in order and only pdf, doc and ppt have their own icons;
            // "sheet.xlsx" falls through to ic_unknown_file.
            type.toLowerCase().contains("pdf") -> R.drawable.ic_pdf_file
            type.toLowerCase().contains("doc") -> R.drawable.ic_word_file
            type.toLowerCase().contains("ppt") -> R.drawable.ic_ppt_file
            else -> R.drawable.ic_unknown_file
        }

        /**
         * 删除文件
         */
        fun delFile(dir: File) {
            if (dir.exists()) {
                // listFiles returns null when dir is a plain file or cannot be read, so the loop
                // is skipped and the file itself is deleted below.
                dir.listFiles()?.forEach {
                    if (it.isDirectory) {
                        delFile(it)
                    } else {
                        it.delete()
                    }
                }
                // Deleted last because File.delete fails on a directory that still has entries;
                // children are cleared depth-first above.
                dir.delete()
            }

        }

        /**
         * 获取基础地址缓存地址
         */
        private fun getBaseCachePath(): String {
            // Example: with cacheDir "/data/data/app/cache" the result is
            // "/data/data/app/cache/user_cache/<phone>", giving each phone number its own cache
            // tree.
            return "${context.cacheDir.path}/user_cache/${UserManager.ins.getUserInfo().phone}"
        }

        /**
         * 获取商品目录
         * @param directoryName 文件夹
         */
        fun getProductPath(directoryName: String): String {
            return "${getBaseCachePath()}/product_file/$directoryName"
        }

        /**
         * 获取商品文件路径地址
         * @param directoryName 文件夹
         */
        fun getProductFilePath(directoryName: String, fileNameDirectoryName: String, fileName: String): String {
            // Nests two caller-supplied folder levels under product_file; the segments are
            // inserted as given, so a value containing "/" adds extra levels.
            return "${getBaseCachePath()}/product_file/$directoryName/$fileNameDirectoryName/$fileName"
        }

        /**
         * 获取我的上传目录
         */
        fun getMyUploadPath(): String {
            return "${getBaseCachePath()}/my_upload_file"
        }

        /**
         * 获取我的上传文件路径地址
         * @param directoryName 文件夹
         */
        fun getMyUploadFilePath(directoryName: String, fileNameDirectoryName: String, fileName: String): String {
            return "${getBaseCachePath()}/my_upload_file/$directoryName/$fileNameDirectoryName/$fileName"
        }

        /**
         * 获取资料中心目录
         */
        fun getInfoCentrePath(): String {
            return "${getBaseCachePath()}/info_centre_file"
        }

        /**
         * 获取资料中心文件路径地址
         * @param directoryName 文件夹
         */
        fun getInfoCentreFilePath(directoryName: String, fileNameDirectoryName: String, fileName: String): String {
            return "${getBaseCachePath()}/info_centre_file/$directoryName/$fileNameDirectoryName/$fileName"
        }

        /**
         * 获取朋友圈文件路径地址
         */
        fun getFriendCircleFilePath(fileName: String): String {
            // Unlike the others this uses the external storage root, not the per-user cache, so it
            // does not depend on init or the current user.
            return "${Environment.getExternalStorageDirectory()}/friend_circle_file/$fileName"
        }

        /**
         * 获取节目文件路径地址
         */
        fun getProgramFileCachePath(fileName: String): String {
            return "${getBaseCachePath()}/program_file/$fileName"
        }

        /**
         * 获取语音文件路径地址
         */
        fun getVoiceFileCachePath(fileName: String): String {
            return "${getBaseCachePath()}/voice_file/$fileName"
        }

        /**
         * 获取(群)名片头像文件路径地址
         */
        fun getCardGroupHeadCachePath(fileName: String): String {
            return "${getBaseCachePath()}/card_group_head_file/$fileName"
        }

        /**
         * 获取小程序二维码文件路径地址
         */
        fun getMiniProgramCodeCachePath(fileName: String): String {
            return "${getBaseCachePath()}/mini_program_code_file/$fileName"
        }

    }
}
