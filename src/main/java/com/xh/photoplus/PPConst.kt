/*
 * Gathers the fixed strings and numeric defaults that the photo component's config and screens
 * share. Most of them are lookup keys, so the side that writes a value and the side that reads it
 * must use the same constant.
 */
package com.xh.photoplus

@Suppress("ConstPropertyName")
object PPConst {

    /**
     * PPConfig takes this as its default sceneDes, which also feeds its default PPBuryData.
     */
    const val SCENE_DES = "拍照增强组件"

    // 拍照上报命名
    const val PP_CAMERA_BURY_NAME = "10405"
    // 照片编辑动作上报命名
    const val PP_ACTION_BURY_NAME = "10406"

    /**
     * These values are key names rather than data, and each string is distinct so that entries
     * stored together don't overwrite each other.
     */
    const val PP_RECOGNIZE_IMG_PATH = "pp_recognize_img_path"
    const val PP_RECOGNIZE_EDIT_AREA = "pp_recognize_edit_area"
    const val PP_RECOGNIZE_EXIST_AREAS = "pp_recognize_exist_areas"

    const val PP_IMAGE_ACTIONS = "pp_image_actions"
    const val PP_IMAGE_ACTIONS_DATA = "pp_image_actions_data"
    const val PP_PARENT_CACHE_DIR = "pp_parent_cache_dir"
    const val PP_IMAGE_COMPLETE_TEXT = "pp_image_complete_text"
    const val PP_CAMERA_HIDE_MULTI = "pp_camera_hide_multi"
    const val PP_CAMERA_HIDE_EXPOSURE = "pp_camera_hide_exposure"
    const val PP_ALBUM_SELECT_NUM = "pp_album_select_num"

    const val IMAGE_PATH = "pp_image_path"
    const val IMAGE_URI = "pp_image_uri"
    const val IMAGE_POSITION = "pp_image_position"
    const val PP_BITMAPS_BINDER = "pp_bitmaps_binder"
    const val PP_BITMAP_BINDER = "pp_bitmap_binder"
    const val IMAGES = "pp_images"

    const val PP_IMAGE_EDIT_FOR_RESULT = "pp_image_edit_for_result"

    // 默认的相册选择图片数量
    const val PP_ALBUM_DEF_SELECT_NUM = 5

    // 普通模式
    const val TOOL_MODE_NORMAL_INDEX = 0
    // 裁剪模式
    const val TOOL_MODE_CLIP_INDEX = 1
}
