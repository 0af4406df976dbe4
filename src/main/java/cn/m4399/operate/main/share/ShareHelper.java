/*
 * Persists share pictures and parses the share configuration from a JSON response. saveToFile
 * caches a downloaded bitmap under the SDK storage pictures directory, and saveToGallery writes a
 * bitmap into the media store only once that cache file exists. ShareInfo.parse fills four channel
 * lists plus notices, the picture URL and config, and ShareChannel maps each func key to an icon
 * drawable. Both classes are Serializable so a ShareInfo can travel in fragment arguments.
 */
package cn.m4399.operate.main.share;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.ConfigParser;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.JsonResponseChecker;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.ApiResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

class ShareHelper {
    /**
     * The name is the URL's last path segment, with .jpg appended unless it ends in .jpg, .jpeg or
     * .png; the bytes are PNG at quality 100 whatever the extension. Nothing is written if
     * checkDir fails or the file already exists, so the first bitmap for a URL is kept, and any
     * exception is swallowed.
     */
    static void saveToFile(String url, Bitmap image) {
        String picName = url.substring(url.lastIndexOf("/")).replace("/", "");
        if (!url.endsWith(".jpg") && !url.endsWith(".jpeg") && !url.endsWith(".png")) {
            picName = picName + ".jpg";
        }

        String picDir = Sdk.getOptions().getStorageDir() + File.separator + "pictures";
        if (!FileUtils.checkDir(picDir)) {
            return;
        }
        File pictureFile = new File(picDir, picName);

        try {
            // skip if already existed
            if (pictureFile.exists()) {
                return;
            }

            FileOutputStream out = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception ignored) {
        }
    }

    static void saveToGallery(Context context, Bitmap shareBitmap, String url, ResultCallback<Void> callback) {

        // A null bitmap reports FAILURE before anything else runs.
        if (shareBitmap == null) {
            callback.onResult(ApiResult.FAILURE);
            return;
        }
        // Same naming as saveToFile, so this finds the cached copy: a URL ending in /share/card
        // gives card.jpg.
        String picName = url.substring(url.lastIndexOf("/")).replace("/", "");
        if (!url.endsWith(".jpg") && !url.endsWith(".jpeg") && !url.endsWith(".png")) {
            picName = picName + ".jpg";
        }
        String picDir = Sdk.getOptions().getStorageDir() + File.separator + "pictures";
        File pictureFile = new File(picDir, picName);

        // Needs both the cached file and the write-storage permission, otherwise it reports
        // FAILURE without touching the media store. The cached file only gates the save; the
        // in-memory bitmap is what gets written.
        if (!pictureFile.exists() || !AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onResult(ApiResult.FAILURE);
            return;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            // Inserts an empty media entry and writes the bitmap into it as PNG; the callback gets
            // SUCCESS only when compress returns true, and any exception reports FAILURE.
            Uri saveUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            OutputStream out = context.getContentResolver().openOutputStream(saveUri, "rw");
            boolean result = shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            callback.onResult(result ? ApiResult.SUCCESS : ApiResult.FAILURE);
        } catch (Exception e) {
            callback.onResult(ApiResult.FAILURE);
            e.printStackTrace();
        }
    }

    /**
     * SharePresenter.savePicture calls this right before saveToFile, which builds the same path.
     */
    static void createPicturesDir() {
        FileUtils.createDir(Sdk.getOptions().getStorageDir() + File.separator + "pictures");
    }

    /**
     * Filled once by parse; each list starts empty and stays empty when its JSON section is
     * missing, which the fragment treats as no channels of that kind.
     */
    static class ShareInfo implements ConfigParser, Serializable {
        String shareTitle;
        ArrayList<ShareChannel> gameboxChannels = new ArrayList<>();
        ArrayList<ShareChannel> otherChannels = new ArrayList<>();
        ArrayList<ShareChannel> gameboxPicChannels = new ArrayList<>();
        ArrayList<ShareChannel> otherPicChannels = new ArrayList<>();
        String picUrl;

        String qqFailNotice;
        String weixinFailNotice;

        String saveSuccessNotice;
        String saveFailNotice;

        String config;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            JsonResponseChecker checker = new JsonResponseChecker();
            checker.expect(200, "code");
            checker.require("result");
            return checker.check(json);
        }

        @Override
        public void parse(JSONObject data) {
            // A null payload leaves empty lists and null strings.
            if (data == null) {
                return;
            }
            // Link channels come from detail; the keys are read in a fixed order, so grid order
            // follows this code rather than the JSON, and a missing key is skipped.
            JSONObject detailJson = data.optJSONObject("detail");
            if (detailJson != null) {
                // gameboxChannels 游戏盒子支持的平台
                JSONObject ptJson = detailJson.optJSONObject("4399");
                if (ptJson != null) {
                    addChannel(gameboxChannels, ptJson.optJSONObject("feed"));
                    addChannel(gameboxChannels, ptJson.optJSONObject("group"));
                    addChannel(gameboxChannels, ptJson.optJSONObject("pm"));
                }
                // otherChannels 第三方支持的平台
                JSONObject otherJson = detailJson.optJSONObject("other");
                if (otherJson != null) {
                    addChannel(otherChannels, otherJson.optJSONObject("make"));
                    addChannel(otherChannels, otherJson.optJSONObject("qq"));
                    addChannel(otherChannels, otherJson.optJSONObject("qzone"));
                    addChannel(otherChannels, otherJson.optJSONObject("wxhy"));
                    addChannel(otherChannels, otherJson.optJSONObject("wxpyq"));
                }
            }

            // Picture channels use the same two groups with save in place of make; url is the
            // picture to download, and optString gives an empty string when it is absent, which
            // prepareImage rejects.
            JSONObject picJson = data.optJSONObject("pic");
            if (picJson != null) {
                JSONObject ptPicJson = picJson.optJSONObject("4399");
                if (ptPicJson != null) {
                    addChannel(gameboxPicChannels, ptPicJson.optJSONObject("feed"));
                    addChannel(gameboxPicChannels, ptPicJson.optJSONObject("group"));
                    addChannel(gameboxPicChannels, ptPicJson.optJSONObject("pm"));
                }


                JSONObject otherPicJson = picJson.optJSONObject("other");
                if (otherPicJson != null) {
                    addChannel(otherPicChannels, otherPicJson.optJSONObject("save"));
                    addChannel(otherPicChannels, otherPicJson.optJSONObject("qq"));
                    addChannel(otherPicChannels, otherPicJson.optJSONObject("qzone"));
                    addChannel(otherPicChannels, otherPicJson.optJSONObject("wxhy"));
                    addChannel(otherPicChannels, otherPicJson.optJSONObject("wxpyq"));
                }

                picUrl = picJson.optString("url");
            }

            JSONObject shareJson = data.optJSONObject("share");
            // Only the title, the two not-installed notices and the two save notices are kept; the
            // other values read here are discarded.
            if (shareJson != null) {
                // Share title
                shareTitle = shareJson.optString("title");
                // The toast while gamebox is not installed
                shareJson.optString("not_gamebox");
                // The toast while QQ is not installed
                qqFailNotice = shareJson.optString("not_qq");
                // The toast while QQ_Space is not installed
                shareJson.optString("not_qq_space");
                // The toast while Wechat is not installed
                weixinFailNotice = shareJson.optString("not_weixin");
                // The toast after saving picture successfully
                saveSuccessNotice = shareJson.optString("save_success");
                // The toast which it failed to save picture
                saveFailNotice = shareJson.optString("save_fail");
                // The toast after sharing successfully
                shareJson.optString("share_success");
            }

            // Passed unchanged as the shareData extra of the share intent.
            config = data.optString("config");
        }

        /**
         * Null sections are skipped, so a list's size counts only the channels present in the
         * JSON.
         */
        private void addChannel(ArrayList<ShareChannel> channels, JSONObject config) {
            if (config != null) {
                ShareChannel channel = new ShareChannel();
                channel.parseFrom(config);
                channels.add(channel);
            }
        }
    }

    static class ShareChannel implements Serializable {
        int iconRes;
        String channelKey;
        String label;

        void parseFrom(JSONObject json) {
            // label and channelKey are always set, to an empty string when absent; iconRes is set
            // only for the nine known func values, and any other value returns early with it left
            // at 0.
            label = json.optString("name");
            channelKey = json.optString("func");
            String iconKey;
            switch (channelKey) {
                case "feed":
                    iconKey = "m4399_ope_share_feed_icon";
                    break;
                case "pm":
                    iconKey = "m4399_ope_share_pm_icon";
                    break;
                case "group":
                    iconKey = "m4399_ope_share_group_icon";
                    break;
                case "qq":
                    iconKey = "m4399_ope_share_qq_icon";
                    break;
                case "qzone":
                    iconKey = "m4399_ope_share_qzone_icon";
                    break;
                case "wxhy":
                    iconKey = "m4399_ope_share_wechat_icon";
                    break;
                case "wxpyq":
                    iconKey = "m4399_ope_share_wzone_icon";
                    break;
                case "save":
                    iconKey = "m4399_ope_share_save_icon";
                    break;
                case "make":
                    iconKey = "m4399_ope_share_generate_icon";
                    break;
                default:
                    return;
            }
            iconRes = ResUtil.getDrawableId(iconKey);
        }
    }
}
