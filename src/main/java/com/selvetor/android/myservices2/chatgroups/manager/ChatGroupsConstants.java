/*
 * Shared string constants for chat groups: keys for group and member fields, request parameter
 * names, two separators and server path suffixes. ChatGroupsManager reads GROUP_ID from finished
 * requests; this file does not show how the other constants are used.
 */
package com.selvetor.android.myservices2.chatgroups.manager;

/**
 * This class is used to store ChatGroups Const Values.
 * 
 */
public class ChatGroupsConstants
{

    /** MyServices Chat log category */
    public static final String LOG_CATEGORY                 = "Chat";
    /**
     * Keys for a group's own fields.
     */
    public static final String NAME                         = "name";
    public static final String DESCRIPTION                  = "description";
    public static final String ID                           = "id";
    public static final String CREATION_DATE                = "creation_date";
    public static final String STATUS                       = "status";
    public static final String DELETED                      = "deleted";
    public static final String IMAGE                        = "image";
    public static final String MEMBERS_IDS                  = "members_ids";
    public static final String FRIENDS_IDS                  = "friends_ids";
    /**
     * The two separators are distinct characters, so "&" can split entries apart and "=" can split
     * each entry into its key and its value.
     */
    public static final String TAGES_SEPARATOR              = "&";
    public static final String TAGE_VALUE_SEPARATOR         = "=";

    public static final String MEMBERS                      = "members";
    public static final String LAST_SEEN                    = "last_seen_in_minutes";
    public static final String SUBSCRIPTION_ID              = "subscription_id";

    public static final String PRESENCE_STATUS_LIST         = "presence_status_list";
    public static final String GROUP                        = "group";
    public static final String GROUP_LIST                   = "group_list";
    public static final String GROUPS                       = "groups";
    public static final String MEMBER                       = "member";
    public static final String MEMBER_ID                    = "member_id";
    public static final String IDS                          = "ids";
    public static final String ADMIN_ID                     = "admin_id";
    /**
     * Leave, delete and image-upload handlers read this request parameter to find the group. The
     * get-group handler also puts its value in the broadcast it sends.
     */
    public static final String GROUP_ID                     = "group_id";
    public static final String GROUP_NEW_IMAGE              = "group_new_image";
    /**
     * Both path suffixes begin with a slash.
     */
    public static final String DEFAULT_SERVER_ADDRESS_EXTENTION = "/api.axd";   
    public static final String UPLOAD_IMAGE_EXTENSION                      = "/imageupload.axd";
    public static final String GROUP_NEW_NAME                          = "group_new_name";
    /**
     * MUTE and MUTED are separate keys with different values.
     */
    public static final String MUTE = "mute";
    public static final String MUTED = "muted";

}
