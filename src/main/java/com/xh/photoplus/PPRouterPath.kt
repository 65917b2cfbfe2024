/*
 * Path strings for the album select, album preview, camera, CameraX and image edit screens, kept
 * in one place so every caller uses identical values.
 */
package com.xh.photoplus

@Suppress("ConstPropertyName")
object PPRouterPath {
    // 相册选择页面
    const val PP_ALBUM_SELECT_ACTIVITY = "/photoplus/ui/albumSelect"
    // 相册预览页面
    const val PP_ALBUM_PREVIEW_ACTIVITY = "/photoplus/ui/albumPreview"
    // 相机页面
    const val PP_CAMERA_ACTIVITY = "/photoplus/ui/camera"
    // CameraX 页面
    const val PP_CAMERAX_ACTIVITY = "/photoplus/ui/camerax"
    // 图片编辑页面
    const val PP_IMAGE_EDIT_ACTIVITY = "/photoplus/ui/imageEdit"

}
