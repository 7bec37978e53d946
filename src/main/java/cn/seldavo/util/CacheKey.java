/*
 * Groups string constants for cached data. Each nested class pairs a servername with a keyname,
 * and many also list the field names stored under that key. Only UserBaseInfo holds logic: a fixed
 * table that decides which of its fields canModify allows to change. Every constant here is a
 * compile-time String constant, so Java copies its value into each class that uses it, and those
 * classes must be recompiled after a value changes.
 */
package cn.seldavo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Several nested classes share one servername, such as "sys" for SysUser, SysNoti and
 * SystemConfig. A servername does not always match the first segment of its keyname, as TopicLikes
 * shows.
 */
public class CacheKey {

	/**
	 * 
	 * @ClassName: ClientResp
	 * @Description: 客户端回复缓存键名
	 */
	public static class ClientResp {
		/**
		 * 服务器名
		 */
		public static final String servername = "gate";
		/**
		 * 键名格式
		 */
		public static final String keyname = "client:resp:";
	}

	/**
	 * 
	 * @ClassName: SysUser
	 * @Description: 系统用户缓存键名
	 */
	public static class SysUser {
		/**
		 * 服务器名
		 */
		public static final String servername = "sys";
		/**
		 * 键名格式
		 */
		public static final String keyname = "sys:user";

		/* cache key */
		/**
		 * 小助手
		 */
		public static final String assistant = "assistant";
	}

	/**
	 * 
	 * @ClassName: SysNoti
	 * @Description: 系统通知缓存键名
	 */
	public static class SysNoti {
		/**
		 * 服务器名
		 */
		public static final String servername = "sys";
		/**
		 * 键名格式
		 */
		public static final String keyname = "sys:noti:";

		/* cache key */
		/**
		 * 通知类型
		 */
		public static final String type = "type";
		/**
		 * 通知标题
		 */
		public static final String title = "title";
		/**
		 * 通知内容
		 */
		public static final String fullcontent = "fullcontent";
	}

	/**
	 * 
	 * @ClassName: SystemConfig
	 * @Description: 系统设置缓存键名
	 */
	public static class SystemConfig {
		/**
		 * 服务器名
		 */
		public static final String servername = "sys";
		/**
		 * 键名格式
		 */
		public static final String keyname = "sys:config";

		/* cache key */

		/**
		 * 当前系统通知版本
		 */
		public static final String cursysnotiver = "cursysnotiver";
		/**
		 * 系统通知集
		 */
		public static final String sysnotiset = "sysnotiset";
		/**
		 * 已推送系统通知版本
		 */
		public static final String pushsysnotiver = "pushsysnotiver";
	}

	/**
	 * 
	 * @ClassName: UserSessionInfo
	 * @Description: 用户登录信息
	 *
	 */
	public static class UserSessionInfo {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:session";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:sessioninfo:";

		/* cache key */
		/**
		 * 会话ID
		 */
		public static final String sessionid = "sessionid";
		/**
		 * 客户端IP地址
		 */
		public static final String clientaddress = "clientaddress";
		/**
		 * 客户端端口地址
		 */
		public static final String clientport = "clientport";
		/**
		 * 网关ID
		 */
		public static final String gateid = "gateid";
		/**
		 * 手机类型
		 */
		public static final String phonetype = "phonetype";
		/**
		 * 网关服务器地址
		 */
		public static final String gateredisaddress = "gateredisaddress";
		/**
		 * 网关服务器端口
		 */
		public static final String gateredisport = "gateredisport";
		/**
		 * 雷达ID
		 */
		public static final String radarid = "radarid";
	}

	/**
	 * 
	 * @ClassName: UserSessionKey
	 * @Description: 用户登录密钥集合
	 *
	 */
	public static class UserSessionKey {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:session";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:sessionkey:";

		/* cache key */
		/**
		 * 密钥
		 */
		public static final String tokenkey = "tokenkey";
		/**
		 * 数据密钥
		 */
		public static final String datakey = "datakey";
		/**
		 * 通讯密钥
		 */
		public static final String rc4key = "rc4key";
	}

	/**
	 * 
	 * @ClassName: UserOnline
	 * @Description: 用户在线信息
	 *
	 */
	public static class UserOnline {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:session";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:online:";
	}

	/**
	 * 
	 * @ClassName: UserBaseInfo
	 * @Description: 用户基础资料
	 *
	 */
	public static class UserBaseInfo {
		/**
		 * 属性可否修改
		 */
		private static Map<String, Boolean> m_userModifyMap = new HashMap<String, Boolean>();
		/**
		 * 服务器名
		 */
		public static final String servername = "user:info";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:baseinfo:";

		/* cache key */
		/**
		 * 版本
		 */
		public static final String version = "version";
		/**
		 * 用户uin
		 */
		public static final String uin = "uin";
		/**
		 * 用户账号ID
		 */
		public static final String accountid = "accountid";
		/**
		 * 用户昵称
		 */
		public static final String nickname = "nickname";
		/**
		 * 用户头像
		 */
		public static final String headimage = "headimage";
		/**
		 * 照片墙
		 */
		public static final String photowall = "photowall";
		/**
		 * 个人宣言
		 */
		public static final String oneselfwords = "oneselfwords";
		/**
		 * 性别
		 */
		public static final String gender = "gender";
		/**
		 * 学校
		 */
		public static final String school = "school";
		/**
		 * 家乡
		 */
		public static final String hometown = "hometown";
		/**
		 * 出生年月
		 */
		public static final String birthday = "birthday";
		/**
		 * 年龄
		 */
		public static final String age = "age";
		/**
		 * 现居地
		 */
		public static final String liveplace = "liveplace";
		/**
		 * 身高
		 */
		public static final String height = "height";
		/**
		 * 体重
		 */
		public static final String weight = "weight";
		/**
		 * 工作
		 */
		public static final String job = "job";
		/**
		 * 创建话题数
		 */
		public static final String createtopicscount = "createtopics_count";
		/**
		 * 参与话题数
		 */
		public static final String jointopicscount = "jointopics_count";
		/**
		 * 设备令牌
		 */
		public static final String devicetoken = "devicetoken";
		/**
		 * 手机类型
		 */
		public static final String phonetype = "phonetype";
		/**
		 * 操作系统版本
		 */
		public static final String osversion = "osversion";
		/**
		 * 手机型号
		 */
		public static final String phonestyle = "phonestyle";
		/**
		 * 最后登录时间
		 */
		public static final String lastlogintime = "lastlogintime";
		/**
		 * 订阅公交线路个数
		 */
		public static final String followbuslinecount = "followbusline_count";
		/**
		 * 雷达
		 */
		public static final String radar = "radar";
		/**
		 * 创建时间
		 */
		public static final String createtime = "createtime";
		/**
		 * 状态
		 */
		public static final String status = "status";
		/**
		 * 系统通知最后版本
		 */
		public static final String sysnotiver = "sysnotiver";

		static {
			// Fills the table once during class initialisation. This runs after the map field
			// above is created, because static initialisers run in textual order, and the JVM
			// finishes it before any thread can call canModify. The table has 27 entries, ten of
			// them true: nickname, oneselfwords, school, hometown, birthday, age, liveplace,
			// height, weight and job.
			m_userModifyMap.put(uin, false);
			m_userModifyMap.put(accountid, false);
			
			// The map is shared by the whole class, so changing a value here changes canModify's
			// answer for every caller at once.
			m_userModifyMap.put(nickname, true);
			m_userModifyMap.put(headimage, false);
			m_userModifyMap.put(photowall, false);
			m_userModifyMap.put(oneselfwords, true);
			m_userModifyMap.put(gender, false);
			m_userModifyMap.put(school, true);
			m_userModifyMap.put(hometown, true);
			m_userModifyMap.put(birthday, true);
			m_userModifyMap.put(age, true);
			m_userModifyMap.put(liveplace, true);
			m_userModifyMap.put(height, true);
			m_userModifyMap.put(weight, true);
			m_userModifyMap.put(job, true);
			m_userModifyMap.put(createtopicscount, false);
			m_userModifyMap.put(jointopicscount, false);
			m_userModifyMap.put(devicetoken, false);
			m_userModifyMap.put(phonetype, false);
			m_userModifyMap.put(osversion, false);
			m_userModifyMap.put(phonestyle, false);
			m_userModifyMap.put(lastlogintime, false);
			m_userModifyMap.put(followbuslinecount, false);
			m_userModifyMap.put(radar, false);
			m_userModifyMap.put(createtime, false);
			m_userModifyMap.put(status, false);
			m_userModifyMap.put(sysnotiver, false);
		}

		/**
		 * Keys are compared by string value, so any equal string matches: canModify("createtime")
		 * is false whether the string comes from UserBaseInfo or TopicInfo. A name missing from
		 * the table, such as version, or a null name, gives false. canModify("nickname") gives
		 * true.
		 */
		public static boolean canModify(String name) {
			boolean canModify = false;
			if (m_userModifyMap.containsKey(name)) {
				// get cannot return null here, because containsKey was checked first and every
				// stored value is a non-null Boolean.
				canModify = m_userModifyMap.get(name).booleanValue();
			}
			return canModify;
		}
	}

	/**
	 * 
	 * @ClassName: UserParam
	 * @Description: 用户扩展信息
	 *
	 */
	public static class UserParam {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:info";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:param:";
		/**
		 * 欢迎话1
		 */
		public static final String welcomewords1 = "welcomewords1";
		/**
		 * 欢迎词2
		 */
		public static final String welcomewords2 = "welcomecords2";
		/**
		 * 期望性别
		 */
		public static final String wantgender = "wantgender";
	}

	/**
	 * 
	 * @ClassName: AccountInfo
	 * @Description: KEY为用户账号信息，VALUE为uin
	 *
	 */
	public static class AccountInfo {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:info";
		/**
		 * 键名格式
		 */
		public static final String keyname = "accountinfo:";

		/* cache key */
		/**
		 * 用户uin
		 */
		public static final String uin = "uin";
		/**
		 * 密码
		 */
		public static final String password = "password";
	}

	/**
	 * 
	 * @ClassName: AccountID
	 * @Description: KEY为account,VALUE为uin
	 *
	 */
	public static class AccountID {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:info";
		/**
		 * 键名格式
		 */
		public static final String keyname = "accountid:";
	}

	/**
	 * 
	 * @ClassName: UserBlackList
	 * @Description: 用户黑名单
	 *
	 */
	public static class UserBlackList {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:social";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:blacklist:";
		/* cache key */
		/**
		 * 用户uin
		 */
		public static final String uin = "uin";
		/**
		 * 时间戳
		 */
		public static final String timestamp = "timestamp";
	}

	/**
	 * 
	 * @ClassName: UserUnreadMsgList
	 * @Description: 用户未读消息数量
	 *
	 */
	public static class UserUnreadMsgList {
		/**
		 * 服务器名
		 */
		public static final String servername = "user:unreadmsg";
		/**
		 * 键名格式
		 */
		public static final String keyname = "user:unreadmsglist:";
	}

	/**
	 * This keyname has no trailing colon. The same holds for SysUser, SystemConfig, ReportRecord
	 * and the four "topics:" classes, eight in all, while the other 31 keynames end in a colon.
	 */
	public static class CurTopicID {

		/**
		 * No other class here uses the servername "topicpool".
		 */
		public static final String servername = "topicpool";
		public static final String keyname = "curtopicid";
	}

	/**
	 * content, bgurl, mediaurl, topictype and fontcolor reappear with equal values in
	 * UserJoinTopics, and uin and createtime equal UserBaseInfo's constants of the same names.
	 */
	public static class TopicInfo {
		public static final String servername = "topic";
		public static final String keyname = "topic:info:";

		/* cache key */
		public static final String uin = "uin";
		public static final String createtime = "createtime";
		public static final String bgurl = "bgurl";
		public static final String content = "content";
		public static final String fontcolor = "fontcolor";
		/**
		 * likecount, floorcount, pushbottlecount and othercommentcount are spelled without the
		 * underscore that UserBaseInfo's count values use, as in "createtopics_count".
		 */
		public static final String likecount = "likecount";
		public static final String floorcount = "floorcount";
		public static final String topictype = "topictype";
		public static final String mediaurl = "mediaurl";
		public static final String pushbottlecount = "pushbottlecount";
		public static final String othercommentcount = "othercommentcount";
	}

	/**
	 * Shares servername "topic" with TopicInfo and the four "topics:" classes. Its floorid,
	 * comment and commenttime values equal those in UserJoinTopics.
	 */
	public static class TopicComments {
		public static final String servername = "topic";
		public static final String keyname = "topic:comments:";

		/* cache key */
		public static final String floorid = "floorid";
		public static final String comment = "comment";
		public static final String srcuin = "srcuin";
		public static final String dstuin = "dstuin";
		/**
		 * dstfloorid and dstfloor are different strings, so they name two separate fields.
		 */
		public static final String dstfloorid = "dstfloorid";
		public static final String dstfloor = "dstfloor";

		public static final String commenttime = "commenttime";
	}

	/**
	 * Six classes use servername "user:topic": UserLastCommentTime, TopicLikes, UserCreateTopics,
	 * UserRecvTopics, UserJoinTopics and UserRecvBottle.
	 */
	public static class UserLastCommentTime {
		public static final String servername = "user:topic";
		public static final String keyname = "user:lastcommenttime:";
	}

	/**
	 * Although its servername is "user:topic", the keyname starts with "topic:". Its accountid
	 * value equals UserBaseInfo.accountid.
	 */
	public static class TopicLikes {
		public static final String servername = "user:topic";
		public static final String keyname = "topic:likes:";

		/* cache key */
		public static final String accountid = "accountid";
	}

	/**
	 * UserCreateTopics and UserRecvTopics hold only a servername and a keyname, with no field
	 * names.
	 */
	public static class UserCreateTopics {
		public static final String servername = "user:topic";
		public static final String keyname = "user:createtopics:";
	}

	public static class UserRecvTopics {
		public static final String servername = "user:topic";
		public static final String keyname = "user:recvtopics:";
	}

	/**
	 * UserFans, UserFollowers, UserFriends, UserLookMe and UserBlackList all use servername
	 * "user:social", and each defines timestamp as "timestamp".
	 */
	public static class UserFans {
		public static final String servername = "user:social";
		public static final String keyname = "user:fans:";

		/* cache key */
		public static final String timestamp = "timestamp";
	}

	public static class UserFollowers {
		public static final String servername = "user:social";
		public static final String keyname = "user:followers:";
		public static final String timestamp = "timestamp";
	}

	public static class UserFriends {
		public static final String servername = "user:social";
		public static final String keyname = "user:friends:";
		public static final String timestamp = "timestamp";
	}

	public static class UserLookMe {
		public static final String servername = "user:social";
		public static final String keyname = "user:lookme:";
		public static final String timestamp = "timestamp";
	}

	/**
	 * Shares servername "user:unreadmsg" with UserUnreadMsgList.
	 */
	public static class UserUnreadTopics {
		public static final String servername = "user:unreadmsg";
		public static final String keyname = "user:unreadtopics:";
	}

	/**
	 * Besides topicid and commenttype, the field names come in two groups. floorid, comment and
	 * commenttime equal TopicComments' values, and the last five equal TopicInfo's values.
	 */
	public static class UserJoinTopics {
		public static final String servername = "user:topic";
		public static final String keyname = "user:jointopics:";

		/* cache key */
		public static final String topicid = "topicid";
		/**
		 * commenttype has no counterpart in TopicComments, which lists no comment-type field.
		 */
		public static final String commenttype = "commenttype";
		public static final String floorid = "floorid";
		public static final String comment = "comment";
		public static final String commenttime = "commenttime";

		/**
		 * These five repeat TopicInfo's strings character for character, so renaming one in either
		 * class does not carry over to the other.
		 */
		public static final String content = "content";
		public static final String bgurl = "bgurl";
		public static final String mediaurl = "mediaurl";
		public static final String topictype = "topictype";
		public static final String fontcolor = "fontcolor";
	}

	/**
	 * TopicsRecommend, TopicsLast, TopicsRadio and TopicCold use keynames under the plural
	 * "topics:" with no trailing colon. TopicInfo and TopicComments use the singular "topic:",
	 * though all six share servername "topic".
	 */
	public static class TopicsRecommend {
		public static final String servername = "topic";
		public static final String keyname = "topics:recommend";
	}

	public static class TopicsLast {
		public static final String servername = "topic";
		public static final String keyname = "topics:last";
	}

	public static class TopicsRadio {
		public static final String servername = "topic";
		public static final String keyname = "topics:radio";
	}

	public static class TopicCold {
		public static final String servername = "topic";
		public static final String keyname = "topics:cold";
	}

	public static class UserRecvBottle {
		public static final String servername = "user:topic";
		public static final String keyname = "user:recvbottle:";
	}

	/**
	 * ReportRecord is the only class with servername "report".
	 */
	public static class ReportRecord {
		public static final String servername = "report";
		public static final String keyname = "report:record";
	}

	/**
	 * The six Zone classes share servername "zone". ZoneWiFi and ZoneWifiNoti capitalise "WiFi"
	 * differently in their Java names only; their keynames, "zone:wifi:" and "zone:wifinoti:", are
	 * all lowercase.
	 */
	public static class ZoneWiFi {
		public static final String servername = "zone";
		public static final String keyname = "zone:wifi:";
	}

	public static class ZoneBluetooth {
		public static final String servername = "zone";
		public static final String keyname = "zone:bluetooth:";
	}

	public static class ZoneSameBuslineNoti {
		public static final String servername = "zone";
		public static final String keyname = "zone:samebuslinenoti:";
	}

	public static class ZoneWifiNoti {
		public static final String servername = "zone";
		public static final String keyname = "zone:wifinoti:";
	}

	public static class ZoneBluetoothNoti {
		public static final String servername = "zone";
		public static final String keyname = "zone:bluetoothnoti:";
	}

	public static class ZoneRadar {
		public static final String servername = "zone";
		public static final String keyname = "zone:radar:";
	}

	/**
	 * NearUserList alone uses servername "user:near".
	 */
	public static class NearUserList {

		public static final String servername = "user:near";
		public static final String keyname = "user:nearlist:";

	}
}
