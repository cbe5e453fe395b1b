/*
 * Plain data holder for one parsed update: target package, version, image and APK URLs,
 * description and update type.
 */
package com.brivotec.appupdate.model;

public class UpdateInfo {
    /**
     * Defaults to 2, which isForceUpdate treats as forced, so an info whose type is never set is a
     * forced update.
     */
    public int updateType = 2;
    public String imageUrl;
    public String packageName;
    public String description;
    public String versionName;
    public String apkUrl;
    public int versionCode;

    public UpdateInfo() {
    }

    /**
     * Equality and hashCode both cover updateType, versionCode, imageUrl, packageName and apkUrl,
     * with nulls compared as equal; description and versionName are ignored, so two infos
     * differing only in those are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateInfo that = (UpdateInfo) o;

        if (updateType != that.updateType) return false;
        if (versionCode != that.versionCode) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        return apkUrl != null ? apkUrl.equals(that.apkUrl) : that.apkUrl == null;

    }

    @Override
    public int hashCode() {
        int result = updateType;
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (apkUrl != null ? apkUrl.hashCode() : 0);
        result = 31 * result + versionCode;
        return result;
    }

    public boolean isForceUpdate() {
        return 2 == updateType;
    }
}
