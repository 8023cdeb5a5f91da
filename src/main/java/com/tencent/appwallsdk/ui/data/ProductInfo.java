/*
 * Merges a server list record or a picture advert with what the device reports into one mutable
 * list-entry model. Either constructor copies its source and then checks two things: the package
 * manager says whether the package is installed and at what version, and the download directory
 * says whether an APK for the URL is on disk. setProductDetailInfo later lays detail fields over
 * this. updateProductInfo advances the install flags as download state codes arrive. The static
 * format methods drain source lists into ProductInfo lists.
 */
package com.tencent.appwallsdk.ui.data;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AppBrief;
import com.tencent.appwallsdk.logic.data.AppDetail;
import com.tencent.appwallsdk.logic.data.PicAdv;
import com.tencent.springsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ProductInfo
{
    public static String TAG = "ProductInfo";

    public long mAppId;
    public String mAppName; //Base and Detail has
    public String mLogoUrl; //Base and Detail has
    public String mPackageName; //Base and Detail has
    public int mServerVersionCode; //Base has
    public int mLocalVersionCode; //Base has
    public boolean mHasLocalProduct; //Base has
    public String mApkSize; //Base and Detail has
    public String mApkURL; //Base has
    public String mApkPath; //Base has
    public int mScore; //Base and Detail has
    public int mDownloadCount; //Base and Detail has
    public String mSignMd5; //Base and Detail has
    public int mAdvId; //Adv has
    public String mPicUrl = ""; //Adv has
    public String mAdTitle = ""; //Adv has
    public int mShowCount = 0;
    public String mPosDesc; //Base has
    public int mResFrom; //Base has
    public String mFreeDesc; //Detail has
    public String mDescription; //Detail has
    public String mFeaturelist; //Detail has
    /**
     * isBaseInfoSet is set true by both constructors; isDetailInfoSet is set only by
     * setProductDetailInfo.
     */
    public boolean isBaseInfoSet = false;
    public boolean isDetailInfoSet = false;
    public boolean isApkInfoSet = false;
    public boolean mIsExistedCurVersionApk = false;

    /**
     * mApkURL must be assigned before initDownloadInfo runs, because the local APK path is derived
     * from it.
     */
    public ProductInfo(AppBrief data)
    {
        mAppId = data.AppId;
        mAppName = data.AppName;
        mLogoUrl = data.LogoUrl;
        mPackageName = data.PackageName;
        mServerVersionCode = data.VersionCode;
        mApkSize = data.FileSize;
        mApkURL = data.ApkURL;
        mScore = data.Score;
        mDownloadCount = data.DownloadCount;
        mSignMd5 = data.SignMd5;
        mPosDesc = data.posDesc;
        mResFrom = data.ResFrom;
        mAdvId = 0;

        isBaseInfoSet = true;

        initInstallInfo();

        initDownloadInfo();
    }

    /**
     * Adverts carry no name, size, score or signature, so those fields stay null or zero until
     * setProductDetailInfo supplies them; mPosDesc is set empty rather than left null.
     */
    public ProductInfo(PicAdv data)
    {
        mAppId = data.AppId;
        mAdvId = data.AdvId;
        mPicUrl = data.PicUrl;
        mAdTitle = data.AdTitle;
        mPackageName = data.PackageName;
        mServerVersionCode = data.VersionCode;
        mApkURL = data.ApkURL;
        mResFrom = data.ResFrom;
        mPosDesc = "";//广告位没有描述

        isBaseInfoSet = true;

        initInstallInfo();

        initDownloadInfo();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * caught here, so mHasLocalProduct stays false and mLocalVersionCode stays 0.
     */
    private void initInstallInfo()
    {
        try
        {
            QQAppWallController controller = QQAppWallController.getInstance();
            PackageInfo packageInfo = controller.getAppContext().getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null)
            {
                mHasLocalProduct = true;
                mLocalVersionCode = packageInfo.versionCode;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The file name is a hash of mApkURL, the same name the download button passes when it starts
     * a download, so a finished or leftover file is found again here; only existence is checked.
     */
    private void initDownloadInfo()
    {
        mApkPath = QQAppWallController.getApkStorePath() + FileUtils.hashUrl2FileName(mApkURL);

        File file = new File(mApkPath);
        if (file.exists())
        {
            mIsExistedCurVersionApk = true;
        }
    }

    /**
     * Requires an exact match: server 12 with local 12 gives true, while local 11 gives false,
     * which the button helper shows as an update.
     */
    public boolean isCurVersionInstalled()
    {
        return (mHasLocalProduct && (mServerVersionCode == mLocalVersionCode));
    }

    /**
     * Overwrites the shared fields, package name included, without re-running the install or file
     * checks, so those flags keep their values from construction.
     */
    public void setProductDetailInfo(AppDetail data)
    {
        mFreeDesc = data.FeeDesc;
        mDescription = data.description;
        mFeaturelist = data.featureList;
        mAppName = data.AppName;
        mLogoUrl = data.LogoUrl;
        mPackageName = data.PackageName;
        mApkSize = data.ApkSize;
        mScore = data.Score;
        mDownloadCount = data.DownloadCount;
        mSignMd5 = data.SignMd5;

        isDetailInfoSet = true;
    }

    /**
     * Code 4, which the button helper shows as install, records the APK as on disk. Code 6, shown
     * as start, records the server version as installed. The other listed codes change nothing,
     * and any unlisted code is only logged.
     */
    public void updateProductInfo(int currentState)
    {
        switch (currentState)
        {
        case 0:
        {
            break;
        }
        case 1:
        {
            break;
        }
        case 2:
        {
            break;
        }
        case 3:
        {
            break;
        }
        case 4:
        {
            mIsExistedCurVersionApk = true;
            break;
        }
        case 5:
        {
            break;
        }
        case 6:
        {
            mHasLocalProduct = true;
            mLocalVersionCode = mServerVersionCode;
            break;
        }
        case 999:
        {
            break;
        }
        default:
        {
            Log.w(TAG, "updateProductInfo DownloadInfo.mState: " + currentState + " Error!");
            break;
        }
        }
    }

    /**
     * Consumes the input: each pass removes the head element, so the caller's list ends up empty
     * and the result keeps the original order.
     */
    public static ArrayList<ProductInfo> formatAppBriefArray(ArrayList<AppBrief> arrayAppBrief)
    {
        ArrayList<ProductInfo> arrayProductInfo = new ArrayList<ProductInfo>();

        int length = arrayAppBrief.size();
        for (int i = 0; i < length; i++)
        {
            ProductInfo productInfo = new ProductInfo(arrayAppBrief.remove(0));
            arrayProductInfo.add(productInfo);
        }

        return arrayProductInfo;
    }

    /**
     * Length is clamped to the list size. With 5 items and length 3, three are converted and two
     * stay in the input; a zero or negative length returns an empty list and leaves the input
     * untouched.
     */
    public static ArrayList<ProductInfo> formatAppBriefArray(ArrayList<AppBrief> arrayAppBrief, int length)
    {
        ArrayList<ProductInfo> arrayProductInfo = new ArrayList<ProductInfo>();

        if (length > arrayAppBrief.size())
        {
            length = arrayAppBrief.size();
        }

        for (int i = 0; i < length; i++)
        {
            ProductInfo productInfo = new ProductInfo(arrayAppBrief.remove(0));
            arrayProductInfo.add(productInfo);
        }

        return arrayProductInfo;
    }

    /**
     * Uses the same draining loop as formatAppBriefArray, building advert entries through the
     * PicAdv constructor.
     */
    public static ArrayList<ProductInfo> formatAppPicAdvArray(ArrayList<PicAdv> arrayPicAdv) {
        ArrayList<ProductInfo> arrayAdvertInfo = new ArrayList<ProductInfo>();

        int length = arrayPicAdv.size();
        for (int i = 0; i < length; i++)
        {
            ProductInfo advertInfo = new ProductInfo(arrayPicAdv.remove(0));
            arrayAdvertInfo.add(advertInfo);
        }

        return arrayAdvertInfo;
    }
}
