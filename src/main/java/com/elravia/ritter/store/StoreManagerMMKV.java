/*
 * Collects the string keys used with MMKV as public static final constants. Most values are the
 * constant's name in lower case with the leading KEY__ or PREFIX__ removed. PageDialogTermsAgree
 * writes KEY__TERMS__AGREED as a boolean. StoreManagerAccount reads and writes the account-info
 * keys, including the restore counter. Changing a value leaves data already stored under the old
 * string unreachable through the new key.
 */
package com.elravia.ritter.store;

public class StoreManagerMMKV {
    /**
     * 文件列表 > 是否使用列表模式状态
     */
    public static final String KEY__ARTICLE_LIST__SHOW_LIST_LAYOUT = "article_list__show_list_layout";
    /**
     * 文件列表 > 选中标签
     */
    public static final String KEY__ARTICLE_LIST__SELECTED_TAG = "article_list__selected_tag";
    /**
     * 底栏 > 选中标签
     */
    public static final String KEY__BOTTOM_TAB__SELECTED_TAB = "bottom_tab__selected_tab";


    /**
     * 设置 > 同步
     */
    public static final String KEY__CONFIG_SETTINGS__ENABLE_CLOUD_SYNCHRONIZE = "config_settings__enable_cloud_synchronize";
    /**
     * 设置 > 震动反馈
     */
    public static final String KEY__CONFIG_SETTINGS__ENABLE_VIBRATE = "config_settings__enable_vibrate";

    /**
     * 认证 > TOKEN
     */
    public static final String KEY__AUTH__TOKEN = "auth__token";

    /**
     * Both prefix values end in a double underscore, unlike the KEY__ values, so text appended to
     * them stays separated from the fixed part.
     */
    public static final String PREFIX__FILE_SYNC__UPLOADED_MARK = "file_sync__uploaded_mark__";
    public static final String PREFIX__FILE_SYNC__E_TAG = "file_sync__e_tag__";

    /**
     * 编辑器 > 文章阅读滚动位置（前缀）
     */
    public static final String KEY__EDITOR__ARTICLE_READ_SCROLL_Y_PREFIX = "editor__article_read_scroll_y_";
    /**
     * 编辑器 > 拖拽引导标记
     */
    public static final String KEY__EDITOR__DRAG_GUIDE_MARK = "editor__drag_guide_mark";

    /**
     * 同意条款标记
     */
    public static final String KEY__TERMS__AGREED = "terms__agreed";

    public static final String KEY__SIGN_IN__ACCOUNT_INPUT_CACHE = "sign_in__account_input_cache";

    /**
     * 账号信息 ID
     */
    public static final String KEY__ACCOUNT_INFO__ID = "account_info__id";
    /**
     * StoreManagerAccount.Actions.setAccountInfo writes the keys from ID through ACTIVE_POINTS,
     * except VERIFIED: id, account and expiration as strings, is-member as a boolean and active
     * points as an int. restoreAccountInfo decodes them with the same types.
     */
    public static final String KEY__ACCOUNT_INFO__ACCOUNT = "account_info__account";
    public static final String KEY__ACCOUNT_INFO__VERIFIED = "account_info__verified";
    public static final String KEY__ACCOUNT_INFO__IS_MEMBER = "account_info__is_member";
    public static final String KEY__ACCOUNT_INFO__MEMBER_EXPIRATION = "account_info__member_expiration";
    public static final String KEY__ACCOUNT_INFO__ACTIVE_POINTS = "account_info__active_points";

    /**
     * 恢复计数
     */

    public static final String KEY__ACCOUNT_INFO__RESTORE_COUNT = "account_info__restore_count";
}
