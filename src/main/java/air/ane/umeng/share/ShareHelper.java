/*
 * Posts a text-and-image share to one social platform through the Umeng social service and reports
 * the result to the AIR side through SDKExtension callbacks. The caller fills the static fields
 * (context, shareContent, title, snsID, imageUrl) and then calls startShare. startShare sets up
 * SSO handlers and the platform list and order, sets the text and image, picks the platform from
 * snsID, builds that platform's content and posts it. The listener reports success on code 200 and
 * treats any other code as a cancel.
 */
package air.ane.umeng.share;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.io.File;

public class ShareHelper {

    /**
     * Created when the class loads, then replaced by a new controller on each startShare call.
     */
    public static UMSocialService mController = UMServiceFactory.getUMSocialService(SDKData.UMENG_SHARE_DESCRIPTOR, RequestType.SOCIAL);
    /**
     * Set only by choosePlatform. It stays null if snsID does not match any case on the first
     * call, and on later calls it keeps the previously chosen platform.
     */
    private SHARE_MEDIA currentShareMedia;

    // 分享信息
    public static FREContext context = null; // 上下文
    public static String shareContent;
    public static String title;
    /**
     * Platform selector read by choosePlatform: 11 Sina, 12 Tencent Weibo, 13 Renren, 15 WeChat
     * Moments.
     */
    public static int snsID;
    public static String imageUrl;
    public static String app_url;
    /**
     * Built in startShare before choosePlatform runs, so each per-platform content object can
     * attach it.
     */
    private UMImage shareImage;

    // 设置监听器，响应分享结果。
    private SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            SDKExtension.log("on umeng share start");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        	
            // Only code 200 counts as success. Every other code, failures included, is reported as
            // share_cancel.
            if (eCode == 200) {
                SDKExtension.callback("share_success");
            } else {
                cancelShare();
            }
        }
    };

    public void startShare() {

        // Fetches the controller again on each share, so the configuration below is applied every
        // time.
        mController = UMServiceFactory.getUMSocialService(SDKData.UMENG_SHARE_DESCRIPTOR, RequestType.SOCIAL);

        // add sina sso
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        mController.getConfig().setSsoHandler(sinaSsoHandler);

        // TencentWeibo sso
        TencentWBSsoHandler tencentWBSsoHandler = new TencentWBSsoHandler();
        mController.getConfig().setSsoHandler(tencentWBSsoHandler);

        // 删除不些分享平台
        mController.getConfig().removePlatform(
                SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.EMAIL,
                SHARE_MEDIA.GOOGLEPLUS,
                SHARE_MEDIA.YIXIN_CIRCLE, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.INSTAGRAM, SHARE_MEDIA.SMS,
                SHARE_MEDIA.LAIWANG_DYNAMIC, SHARE_MEDIA.TWITTER,
                SHARE_MEDIA.YIXIN, SHARE_MEDIA.QZONE);

        // 定制平台的排列顺序
        mController.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN,
                SHARE_MEDIA.TENCENT);

        // set share content
        mController.setShareContent(shareContent);

         // imageUrl is used as a local file path.
         File file = new File(imageUrl);
         shareImage = new UMImage(context.getActivity(), file);

        // set share image
         mController.setShareImage(shareImage);

        // Overwritten from SDKData on every call, so any value set on this field beforehand is
        // replaced.
        app_url = SDKData.APP_URL;
        // Must run after shareImage and app_url are set, because the init methods read both.
        choosePlatform();
        // Clears listeners held by the config, so only this instance's listener is handed to the
        // post.
        mController.getConfig().cleanListeners();
        // 执行分享
        mController.postShare(context.getActivity(), currentShareMedia, listener);
    }

    private void choosePlatform() {

        // For example, snsID 12 selects TENCENT and builds TencentWbShareContent. A value such as
        // 14 falls to default, which builds no platform content.
        switch (snsID) {
            case 11: {
                currentShareMedia = SHARE_MEDIA.SINA;
                initWeibo();
                break;
            }
            case 12: {
                currentShareMedia = SHARE_MEDIA.TENCENT;
                initTXWB();
                break;
            }
            case 13: {
                currentShareMedia = SHARE_MEDIA.RENREN;
                initRenren();
                break;
            }
            case 15: {
                currentShareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                initWechat();
                break;
            }
            default:
                break;
        }
    }

    // 人人网 分享
    private void initRenren() {
    	// Renren gets the link both on the controller and on its own content object.
    	mController.setAppWebSite(SHARE_MEDIA.RENREN, app_url);
        RenrenShareContent renren = new RenrenShareContent();
        renren.setAppWebSite(app_url);
        renren.setTargetUrl(app_url);
        renren.setShareContent(shareContent);
        renren.setTitle(title);
        renren.setShareImage(shareImage);
        mController.setShareMedia(renren);
    }

    // 新浪微博
    private void initWeibo() {
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareImage(shareImage);
        sinaShareContent.setShareContent(shareContent);
 
        sinaShareContent.setAppWebSite(app_url);

        sinaShareContent.setTargetUrl(app_url);
        sinaShareContent.setTitle(title);

        mController.setShareMedia(sinaShareContent);
    }

    // 腾讯微博
    private void initTXWB() {
        TencentWbShareContent tencentWb = new TencentWbShareContent();
        tencentWb.setTargetUrl(app_url);
        tencentWb.setShareImage(shareImage);
        tencentWb.setShareContent(shareContent);
        tencentWb.setTitle(title);
        mController.setShareMedia(tencentWb);
    }

    // 微信朋友圈 分享
    private void initWechat() {
        // Registers a WeChat handler with the app key. setToCircle(true) sends the share to
        // Moments.
        UMWXHandler wxCircleHandler = new UMWXHandler(context.getActivity(), SDKData.WECHAT_APPKEY);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // The Moments content carries a title, image and link but no text body.
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareImage(shareImage);
        circleMedia.setTargetUrl(app_url);
        mController.setShareMedia(circleMedia);
    }

    private void cancelShare() {
        SDKExtension.callback("share_cancel");
        // The toast is shown alongside the cancel callback, so it also appears when a post fails.
        Toast.makeText(context.getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
    }
}
