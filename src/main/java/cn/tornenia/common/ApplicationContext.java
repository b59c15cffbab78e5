/*
 * Provides two services through static members. getBean is a lazily filled object registry: each
 * key names a class in a resource bundle, that class is built once with its no-argument
 * constructor, its null @Autowired fields are filled with beans named after those fields, and the
 * result is cached until destory clears it. The static handler receives send replies for private,
 * group, club and activity messages. It renames uploaded media files to their server-assigned
 * names and writes each message's final state into the matching local table. On a successful
 * red-packet online-pay result, it sends the message described by a saved preference flag.
 */
package cn.tornenia.common;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.common.Command;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ApplicationContext {
    private static final String BUNDLE_NAME = "cn.tornenia.common.applicationContext"; //$NON-NLS-1$

    /**
     * Loaded once while the class initialises; if the bundle cannot be found, getBundle throws and
     * ApplicationContext fails to initialise.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Maps each bean key to the single instance getBean created for it; entries stay until destory
     * clears the whole map.
     */
    private static HashMap<String, Object> beanMap = new HashMap<String, Object>();

    private ApplicationContext() {
    }

    public static Object getBean(String key) {
        Object obj = beanMap.get(key);

        try {
            if (obj == null) {
                String classUrl = getString(key);
                // An unknown key makes getString throw MissingResourceException, and a bad class
                // name makes forName throw. Both land in the outer catch, which prints the trace
                // and returns null without caching, so the next call tries again.
                Class<?> cls = Class.forName(classUrl);
                obj = cls.newInstance();

                // Inject
                Field[] fs = cls.getDeclaredFields();
                if (fs != null && fs.length > 0) {
                    for (Field f : fs) {
                        Autowired a = f.getAnnotation(Autowired.class);
                        if (a != null) {
                            // setAccessible lets private fields be read and then written.
                            f.setAccessible(true);
                            Object didObj = f.get(obj);
                            if (didObj == null) {
                                try {
                                    f.setAccessible(true);
                                    // The recursive lookup returns null when the named bean cannot
                                    // be built, so the field is set to null. An exception from set
                                    // itself is swallowed here, and injection continues with the
                                    // next field.
                                    f.set(obj, getBean(f.getName()));
                                } catch (Exception er) {
                                }
                            }
                        }
                    }
                }

                // Caching happens only here, after every field has been processed, so a cached
                // instance is always fully injected.
                beanMap.put(key, obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Drops every cached instance, so later getBean calls build fresh ones; objects already handed
     * out keep their references.
     */
    public static void destory() {
        beanMap.clear();
    }

    /**
     * Throws MissingResourceException for a key the bundle lacks; getBean relies on its own catch
     * to turn that into a null result.
     */
    private static String getString(String key) {
        return RESOURCE_BUNDLE.getString(key);
    }

    /**
     * Built with the no-argument Handler constructor during class initialisation, so it binds to
     * the Looper of the thread that first touches ApplicationContext, and handleMessage runs
     * there. Send replies carry the result code in arg1 and a request map in obj. The map holds
     * the entity under "entity" plus keys that depend on the content type. A what of 101 instead
     * carries the entity itself as obj.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // && binds tighter than ||, so this branch takes every ID_sendMessage reply, and a 101
            // message only when obj is a ChatEntity. Such a 101 message is claimed here and never
            // reaches the later checks.
            if (msg.what == Command.ID_sendMessage || msg.what == 101 && msg.obj instanceof ChatEntity) {
                int doneCode = msg.arg1;
                // A fresh adapter is made per message from the application context, so
                // NightSeApplication.onCreate must have run first.
                UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(NightSeApplication.getAppContext());
                // A 101 message has no map, so reqMap stays null and control falls to the failure
                // branch below.
                Map<String, Object> reqMap = msg.what == 101 ? null : (Map<String, Object>) msg.obj;
                LogUtil.info("ApplicationContext", "doneCode = " + doneCode);
                // Only this branch also treats 102114 as success alongside DONECODE_SUCCESS; the
                // club, group and activity branches accept DONECODE_SUCCESS alone.
                if (reqMap != null && (doneCode == Constants.DONECODE_SUCCESS || doneCode == 102114)) { // sent success.
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    LogUtil.info("ApplicationContext", "type = " + entity.getContentType() + "status ="
                                                       + entity.getStatus() + "id = " + entity.getId());
                    // For these content types the row is only marked finished by getId, and its
                    // stored content is left as it was.
                    if (entity.getContentType() == 0 || entity.getContentType() == 6
                        || entity.getContentType() == 8
                        || entity.getContentType() == 7 || entity.getContentType() == 9
                        || entity.getContentType() == 10) {
                        // Each write opens the adapter, makes one call and closes it again, so no
                        // database handle outlives the message.
                        dbMsgAdapter.open();
                        dbMsgAdapter.finishSendMessage(entity.getId()); // update status !
                        dbMsgAdapter.close();
                    } else if (entity.getContentType() == 2) {

                        // Type 2: both local files are moved into the message image folder under
                        // the names from the reply map before the row is written. This way the
                        // stored content names files that exist; e.g. names s1 and b1 give content
                        // "s1|b1" on both the entity and the row.
                        String newSmallName = (String) reqMap.get("newSmallName");
                        String newBigName = (String) reqMap.get("newBigName");
                        FileUtility.renameFile(entity.getSmallFilePath(),
                                               FileUtility.getLocalMsgImagePath() + File.separator + newSmallName);
                        FileUtility.renameFile(entity.getBigFilePath(),
                                               FileUtility.getLocalMsgImagePath() + File.separator + newBigName);
                        entity.setContent(newSmallName + '|' + newBigName);
                        dbMsgAdapter.open();
                        dbMsgAdapter.finishSendMessage(entity.getId(), newSmallName + '|' + newBigName);
                        dbMsgAdapter.close();
                    } else if (entity.getContentType() == 1) {

                        // Type 1: the local file is moved into the voice folder under the map's
                        // "uuid" value. Content becomes that uuid, a '|' and the voice length,
                        // e.g. uuid v9 and length 12 give "v9|12".
                        String resname = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath()
                                                                          + File.separator + resname);
                        entity.setContent(resname + "|" + entity.getVoiceLenth());
                        dbMsgAdapter.open();
                        dbMsgAdapter.finishSendMessage(entity.getId(), entity.getContent());
                        dbMsgAdapter.close();
                    } else if (entity.getContentType() == 3) {

                        // Type 3 stores the map's "content" string unchanged on both the entity
                        // and the row.
                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbMsgAdapter.open();
                        dbMsgAdapter.finishSendMessage(entity.getId(), content);
                        dbMsgAdapter.close();
                    }

                    // Set on the in-memory entity after any success, including content types that
                    // match no branch above and so write nothing to the table.
                    entity.setStatus(4);
                } else { // send fail: 101 (PrivateChatHelper) carries the entity, an error reply the reqMap.
                        ChatEntity entity = (ChatEntity) (reqMap == null ? msg.obj : reqMap.get("entity"));
                        // Status 5 goes to both the in-memory entity and its row, keyed by getId.
                        entity.setStatus(5);
                        dbMsgAdapter.open();
                        dbMsgAdapter.updateMessageStatus(entity.getId(), 5);
                        dbMsgAdapter.close();
                }
            } else if (msg.what == Command.ID_sendGroupMessage || msg.what == 101 && msg.obj instanceof GroupChatEntity) {
                int doneCode = msg.arg1;
                GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(NightSeApplication.getAppContext());

                // Here, success needs a real send reply carrying DONECODE_SUCCESS, so every 101
                // message for a group entity lands in the failure branch.
                if (msg.what != 101 && doneCode == Constants.DONECODE_SUCCESS) { // sent success.
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    GroupChatEntity entity = (GroupChatEntity) reqMap.get("entity");
                    // Group rows are keyed by getMsgid and typed by getType; these types are only
                    // marked finished.
                    if (entity.getType() == 0 || entity.getType() == 6
                        || entity.getType() == 7 || entity.getType() == 4) {
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid()); // update status !
                        dbGmAdapter.close();
                    } else if (entity.getType() == 2) {

                        // Same renaming as the private branch: files are moved first, then the row
                        // gets "small|big".
                        String newSmallName = (String) reqMap.get("newSmallName");
                        String newBigName = (String) reqMap.get("newBigName");
                        FileUtility.renameFile(entity.getSmallFilePath(),
                                               FileUtility.getLocalMsgImagePath() + File.separator + newSmallName);
                        FileUtility.renameFile(entity.getBigFilePath(),
                                               FileUtility.getLocalMsgImagePath() + File.separator + newBigName);
                        entity.setContent(newSmallName + '|' + newBigName);

                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(), newSmallName + '|' + newBigName);
                        dbGmAdapter.close();
                    } else if (entity.getType() == 1) {

                        String resname = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath()
                                                                          + File.separator + resname);
                        entity.setContent(resname + "|" + entity.getVoiceLenth());
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(), entity.getContent());
                        dbGmAdapter.close();
                    } else if (entity.getType() == 3) {

                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(), content);
                        dbGmAdapter.close();
                    } else if (entity.getType() == 8) {
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid());
                        dbGmAdapter.close();
                        EventBus.getDefault()
                        .post(new EventDataRmGroup("EventDataRmGroup", entity.getMsgid(), entity.getGroupid()));
                    }
                } else { // send fail: 101 (GroupMessageHelper) carries the entity, an error reply the reqMap.
                    GroupChatEntity entity = (GroupChatEntity) (msg.what == 101 ? msg.obj : ((Map<String, Object>) msg.obj).get("entity"));
                    // Status 5 is set on the entity and written to the group row keyed by
                    // getMsgid.
                    entity.setStatus(5);
                    dbGmAdapter.open();
                    dbGmAdapter.updateMessageStatus(entity.getMsgid(), 5);
                    dbGmAdapter.close();
                }
            } else if (msg.what == Command.ID_sendMessageInClub) {
                ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(NightSeApplication.getAppContext());

                int doneCode = msg.arg1;

                if (doneCode == Constants.DONECODE_SUCCESS) { // sent success.
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    if (entity.getContentType() == 0 || entity.getContentType() == 7
                        || entity.getContentType() == 6) {
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId()); // update status !
                        dbClubChatAdapter.close();
                    } else if (entity.getContentType() == 2) {

                        String newSmallName = (String) reqMap.get("newSmallName");
                        String newBigName = (String) reqMap.get("newBigName");
                        // The target path is built from the image folder's absolute path, then the
                        // same "small|big" content is stored.
                        FileUtility.renameFile(entity.getSmallFilePath(),
                                               FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator
                                                                                                   + newSmallName);
                        FileUtility.renameFile(entity.getBigFilePath(),
                                               FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator
                                                                                                   + newBigName);
                        entity.setContent(newSmallName + '|' + newBigName);
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), newSmallName + '|' + newBigName);
                        dbClubChatAdapter.close();
                    } else if (entity.getContentType() == 1) {

                        String resname = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath()
                                                                          + File.separator + resname);
                        entity.setContent(resname + "|" + entity.getVoiceLenth());
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), entity.getContent());
                        dbClubChatAdapter.close();
                    } else if (entity.getContentType() == 3) {

                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), content);
                        dbClubChatAdapter.close();
                    } else if (entity.getContentType() == 8) {
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId());
                        dbClubChatAdapter.close();
                        EventBus.getDefault()
                        .post(new EventDataRmClub("EventDataRmClub", entity.getId(), entity.getClubid(),
                                                  false));
                    }
                    // As in the private branch, the in-memory status is set after any success,
                    // even for types that wrote nothing.
                    entity.setStatus(4);

                } else {
                    // send fail.
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    // Status 5 is set on the entity from the map and written to its club row.
                    entity.setStatus(5);
                    dbClubChatAdapter.open();
                    dbClubChatAdapter.updateMessageStatus(entity.getId(), 5);
                    dbClubChatAdapter.close();
                }
            } else if (msg.what == Command.ID_sendActivityMessage || msg.what == 101 && msg.obj instanceof ActivityChatEntity) {
                ActivityMessageAdapter dbAmAdapter = new ActivityMessageAdapter(NightSeApplication.getAppContext());

                int doneCode = msg.arg1;

                if (msg.what != 101 && doneCode == Constants.DONECODE_SUCCESS) { // sent success.
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ActivityChatEntity entity = (ActivityChatEntity) reqMap.get("entity");
                    if (entity.getType() == 0 || entity.getType() == 7
                        || entity.getType() == 6) {
                        dbAmAdapter.open();
                        dbAmAdapter.finishSendMessage(entity.getMsgid()); // update status !
                        dbAmAdapter.close();
                    } else if (entity.getType() == 2) {

                        String newSmallName = (String) reqMap.get("newSmallName");
                        String newBigName = (String) reqMap.get("newBigName");
                        FileUtility.renameFile(entity.getSmallFilePath(),
                                               FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator
                                                                                                   + newSmallName);
                        FileUtility.renameFile(entity.getBigFilePath(),
                                               FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator
                                                                                                   + newBigName);
                        entity.setContent(newSmallName + '|' + newBigName);
                        dbAmAdapter.open();
                        dbAmAdapter.finishSendMessage(entity.getMsgid(), newSmallName + '|' + newBigName);
                        dbAmAdapter.close();
                    } else if (entity.getType() == 1) {

                        String resname = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath()
                                                                          + File.separator + resname);
                        entity.setContent(resname + "|" + entity.getVoiceLenth());
                        dbAmAdapter.open();
                        dbAmAdapter.finishSendMessage(entity.getMsgid(), entity.getContent());
                        dbAmAdapter.close();
                    } else if (entity.getType() == 3) {

                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbAmAdapter.open();
                        dbAmAdapter.finishSendMessage(entity.getMsgid(), content);
                        dbAmAdapter.close();
                    } else if (entity.getType() == 8) {
                        dbAmAdapter.open();
                        dbAmAdapter.finishSendMessage(entity.getMsgid());
                        dbAmAdapter.close();
                        // Posted only after the row is finished, with the message id and activity
                        // id.
                        EventBus.getDefault()
                        .post(new EventDataRmActivity("EventDataRmActivity", entity.getMsgid(),
                                                      entity.getActivityid()));
                    }
                } else { // send fail: 101 (ActivityMessageHelper) carries the entity, an error reply the reqMap.
                    ActivityChatEntity entity = (ActivityChatEntity) (msg.what == 101 ? msg.obj : ((Map<String, Object>) msg.obj).get("entity"));
                    entity.setStatus(5);
                    dbAmAdapter.open();
                    dbAmAdapter.updateMessageStatus(entity.getMsgid(), 5);
                    dbAmAdapter.close();
                }
            }else if (msg.what == Command.ID_GetRedPacketOnlinePayResult) {
                int doneCode = msg.arg1;
                JSONObject jobj = (JSONObject) msg.obj;
                
                if (doneCode == Constants.DONECODE_SUCCESS) { // sent success.
                    // The reply's packetid becomes the first field of the content that is sent.
                    long packetid = JSONHelper.getLong(jobj, "packetid", 0);
                    
                    // five fields separated by '|'
                    String flag = SharedPreferencesUtility.getString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
                    // Nothing is sent when no flag was saved. A saved flag must hold at least five
                    // '|'-separated fields with the first three and the fifth numeric. Its text
                    // field must contain no '|', or the later fields shift.
                    if(StringUtility.isNotBlank(flag)){
                        // The bar is escaped because split takes a regular expression, in which a
                        // bare '|' would split between every character.
                        String[] tags = flag.split("\\|");
                        
                        int chatType = Integer.valueOf(tags[0]);
                        long targetId = Long.valueOf(tags[1]);
                        int msgType = Integer.valueOf(tags[2]);
                        
                        String content = tags[3];
                        Long.valueOf(tags[4]);
                        
                        // Content is rebuilt as packetid|msgType|converted text. E.g. packetid 900
                        // with the flag "2|77|1|hi|5" gives "900|1|" followed by
                        // UserHelper.UTF2Unicode("hi"), sent as type 8 to target 77.
                        content = packetid+"|"+msgType+"|"+UserHelper.UTF2Unicode(content);
                        
                        // chatType picks the sender: 1 PrivateChatHelper, 2 GroupMessageHelper, 3
                        // ActivityMessageHelper, 4 ClubMessageHelper. Any other value sends
                        // nothing but still clears the flag.
                        switch (chatType) {
                        case 1:
                            PrivateChatHelper pcHelper = new PrivateChatHelper();
                            pcHelper.sendPrivateMessage(8, content, targetId,false);
                            break;
                        case 2:
                            GroupMessageHelper gmHelper = new GroupMessageHelper();
                            gmHelper.sendGroupMessage(targetId, 8, content,3);
                            break;
                        case 3:
                            ActivityMessageHelper amHelper = new ActivityMessageHelper();
                            amHelper.sendActivityMessage(targetId, content, 8,3);
                            break;
                        case 4:
                            ClubMessageHelper cmHelper = new ClubMessageHelper();
                            cmHelper.sendClubMessage(targetId, content, 8,3,false);
                            break;
                        }
                        // Clearing the flag after sending stops a repeated payment result from
                        // sending the same message again.
                        SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
                    }
                }
                
            }
        }
    };

    /**
     * The one shared handler; senders that target it get their replies processed by handleMessage
     * above.
     */
    public static Handler getHandler() {
        return mHandler;
    }
}
