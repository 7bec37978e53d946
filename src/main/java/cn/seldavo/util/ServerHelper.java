package cn.seldavo.util;

import cn.seldavo.binary.ChatNoti;
import cn.seldavo.binary.CommentNoti;
import cn.seldavo.binary.FollowUserNoti;
import cn.seldavo.binary.SyncNoti;
import cn.seldavo.binary.UnreadMsgTipNoti;
import cn.seldavo.binary.UpdateCoordReq;

import com.notnoop.apns.APNS;
import com.notnoop.apns.ApnsService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DiskFileUpload;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.CharsetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

public class ServerHelper {
	public static String httpGet(String url){ 
		String getContent = "";
	    try {  
	        URL getUrl = new URL(url);  
	  
	        HttpURLConnection connection = (HttpURLConnection) getUrl  
	                .openConnection();  
	  
	        // 建立与服务器的连接  
	        connection.connect();  
	  
	        // 定义BufferedReader输入流来读取URL的响应  
	        BufferedReader reader = new BufferedReader(  
	                new InputStreamReader(connection.getInputStream()));  
	        String lines;  
	        while ((lines = reader.readLine()) != null) {  
	        	getContent += lines; 
	        }  
	        reader.close();
	        return getContent;
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } 
	    
	    return getContent;
	}
	
	public static boolean inBlackList(long myUin, long otherUin){
		RedisAgent redis = new RedisAgent();
		boolean bInBlackList = false;
		
		try{
			redis.zscore("user:social", "user:blacklist:"+myUin, myUin, otherUin+"").doubleValue();
			bInBlackList = true;
		}catch(NullPointerException e){}

		return bInBlackList;
	}
	
	public static boolean isAccountLock(long uin){
		RedisAgent redis = new RedisAgent();
		
		String statusString = redis.hget("user:info", "user:baseinfo:"+uin, uin, "status");
		
		if(statusString == null){
			return false;
		}
		
		return (Integer.parseInt(statusString) != 0);
	}
	
	public static byte[] makeCtlHead(int uin, int msgSize){
		RedisAgent redis = new RedisAgent();
		CtlHead stCtlHead = new CtlHead();
		List<String> sessionInfoList = redis.hmget("user:session", "user:sessioninfo:"+uin, uin, "sessionid", "clientaddress", "clientport", "gateid", "phonetype", "gateredisaddress", "gateredisport");
		
		stCtlHead.m_nTotalSize = stCtlHead.m_nHeadSize + msgSize;
		stCtlHead.m_nSessionID = (int)Long.parseLong(sessionInfoList.get(0));
		stCtlHead.m_nClientAddress = (int)Long.parseLong(sessionInfoList.get(1));
		stCtlHead.m_nClientPort = Integer.parseInt(sessionInfoList.get(2));
		stCtlHead.m_nGateID = Integer.parseInt(sessionInfoList.get(3));
		stCtlHead.m_nUin = uin;
		stCtlHead.m_nControlCode = 0;
		stCtlHead.m_nTimeStamp = System.currentTimeMillis();
		stCtlHead.m_nPhoneType = Integer.parseInt(sessionInfoList.get(4));
		stCtlHead.m_nGateRedisAddress = (int)Long.parseLong(sessionInfoList.get(5));
		stCtlHead.m_nGateRedisPort = Integer.parseInt(sessionInfoList.get(6));
		
		return stCtlHead.encode();	
	}
	
	public static byte[] makeMsgHead(int msgID, int srcUin, int dstUin, int bodySize){
		MsgHead stMsgHead = new MsgHead();
		
		stMsgHead.m_nTotalSize = MsgHead.size() + bodySize;
		stMsgHead.m_nMsgID = msgID;
		stMsgHead.m_nSrcUin = srcUin;
		stMsgHead.m_nDstUin = dstUin;
		stMsgHead.m_nSeq = 0;
		
		return stMsgHead.encode();
	}
	
	/* 加入未读消息队列，返回队列长度 */
	public static int addToUnreadQueue(int uin, byte[] buf){
		
		RedisAgent redis = new RedisAgent();
		
		byte[] key = new StringBuilder().append("user:unreadmsglist:").append(uin).toString().getBytes();
		Transaction ts = redis.multi("user:unreadmsg", uin);
		ts.zadd(key, System.currentTimeMillis(), buf);
		Response<Long> result = ts.zcount("user:unreadmsglist:"+uin, "-inf", "+inf");
		ts.exec();

		return result.get().intValue();
	}
	
	/* 发送同步通知 */
	public static int pushSyncNoti(int uin){
		int ret = 0;
		byte[] sendBuf = null;
		RedisAgent redis = new RedisAgent();

		if(!redis.exists("user:session", "user:sessioninfo:"+uin, uin)){
			return ret;
		}	
		
		//send client:resp:{gateid} sendbuf
		String gateID = redis.hget("user:session", "user:sessioninfo:"+uin, uin, "gateid");
		
		SyncNoti stSyncNoti = new SyncNoti();
		byte[] syncNotiBuf = stSyncNoti.encode();
		
		byte[] msgHeadBuf = makeMsgHead(SyncNoti.MSGID, uin, uin, syncNotiBuf.length);
		byte[] ctlHeadBuf = makeCtlHead(uin, MsgHead.size()+syncNotiBuf.length);

		sendBuf = new byte[ctlHeadBuf.length + msgHeadBuf.length + syncNotiBuf.length];
		System.arraycopy(ctlHeadBuf, 0, sendBuf, 0, ctlHeadBuf.length);
		System.arraycopy(msgHeadBuf, 0, sendBuf, ctlHeadBuf.length, msgHeadBuf.length);
		System.arraycopy(syncNotiBuf, 0, sendBuf, ctlHeadBuf.length+msgHeadBuf.length, syncNotiBuf.length);
		redis.rpush("gate", "client:resp:"+gateID, Long.parseLong(gateID), sendBuf);

		return ret;
	}
	
	public static int pushComment(int srcUin, int dstUin, String srcNickName, long topicID, int commentType, String comment, long floorID){
		int ret = 0;
		
		CommentNoti stCommentNoti = new CommentNoti();
		stCommentNoti.srcNickName = srcNickName;
		stCommentNoti.topicID = topicID;
		stCommentNoti.commentType = commentType;
		stCommentNoti.floorID = floorID;
		stCommentNoti.comment = comment;
		stCommentNoti.curTime = System.currentTimeMillis()/1000;
		byte[] commentNotiBuf = stCommentNoti.encode();
		
		byte[] msgHeadBuf = makeMsgHead(CommentNoti.MSGID, srcUin, dstUin, commentNotiBuf.length);

		byte[] msgBuf = new byte[MsgHead.size() + commentNotiBuf.length];
		System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
		System.arraycopy(commentNotiBuf, 0, msgBuf, msgHeadBuf.length, commentNotiBuf.length);

		if(addToUnreadQueue(dstUin, msgBuf) <= 1){
			pushSyncNoti(dstUin);
		}
		
		return ret;
	}

	public static int pushBottle(ApnsService apnsService, int srcUin, int dstUin, String content){
		int ret = 0;
		RedisAgent redis = new RedisAgent();
		
		List<String> srcUserInfo = redis.hmget("user:info", "user:baseinfo:"+srcUin, srcUin, "nickname", "headimage");
		String nickName = srcUserInfo.get(0);
		String headImage = srcUserInfo.get(1);
		
		ChatNoti stChatNoti = new ChatNoti();
		stChatNoti.nickName = nickName;
		stChatNoti.headImage = headImage;
		stChatNoti.contentType = ChatNoti.CONTENTTYPE_BOTTLE;
		stChatNoti.content = content;
		stChatNoti.curTime = System.currentTimeMillis()/1000;
		byte[] chatNotiBuf = stChatNoti.encode();
		
		byte[] msgHeadBuf = makeMsgHead(ChatNoti.MSGID, srcUin, dstUin, chatNotiBuf.length);

		byte[] msgBuf = new byte[MsgHead.size() + chatNotiBuf.length];
		System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
		System.arraycopy(chatNotiBuf, 0, msgBuf, msgHeadBuf.length, chatNotiBuf.length);
		
		int phoneType = Integer.parseInt(redis.hget("user:info", "user:baseinfo:"+dstUin, dstUin, "phonetype"));
		if(phoneType == 2){
			pushApns(apnsService, dstUin+"", nickName, content);
		}
		
		if(addToUnreadQueue(dstUin, msgBuf) <= 1){
			pushSyncNoti(dstUin);
		}

		return ret;
	}
	
	public static int pushNear(ApnsService apnsService, int srcUin, int dstUin, String content){
		int ret = 0;
		RedisAgent redis = new RedisAgent();
		
		List<String> srcUserInfo = redis.hmget("user:info", "user:baseinfo:"+srcUin, srcUin, "nickname", "headimage");
		String nickName = srcUserInfo.get(0);
		String headImage = srcUserInfo.get(1);
		
		ChatNoti stChatNoti = new ChatNoti();
		stChatNoti.nickName = nickName;
		stChatNoti.headImage = headImage;
		stChatNoti.contentType = ChatNoti.CONTENTTYPE_NEAR;
		stChatNoti.content = content;
		stChatNoti.curTime = System.currentTimeMillis()/1000;
		byte[] chatNotiBuf = stChatNoti.encode();
		
		byte[] msgHeadBuf = makeMsgHead(ChatNoti.MSGID, srcUin, dstUin, chatNotiBuf.length);

		byte[] msgBuf = new byte[MsgHead.size() + chatNotiBuf.length];
		System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
		System.arraycopy(chatNotiBuf, 0, msgBuf, msgHeadBuf.length, chatNotiBuf.length);
		
		int phoneType = Integer.parseInt(redis.hget("user:info", "user:baseinfo:"+dstUin, dstUin, "phonetype"));
		if(phoneType == 2){
			pushApns(apnsService, dstUin+"", nickName, content);
		}
		
		if(addToUnreadQueue(dstUin, msgBuf) <= 1){
			pushSyncNoti(dstUin);
		}

		return ret;
	}
	
	public static int pushFollowSameBusline(ApnsService apnsService, int srcUin, int dstUin, String content){
		int ret = 0;
		RedisAgent redis = new RedisAgent();
		
		List<String> srcUserInfo = redis.hmget("user:info", "user:baseinfo:"+srcUin, srcUin, "nickname", "headimage");
		String nickName = srcUserInfo.get(0);
		String headImage = srcUserInfo.get(1);
		
		ChatNoti stChatNoti = new ChatNoti();
		stChatNoti.nickName = nickName;
		stChatNoti.headImage = headImage;
		stChatNoti.contentType = ChatNoti.CONTENTTYPE_SAMEBUSLINE;
		stChatNoti.content = content;
		stChatNoti.curTime = System.currentTimeMillis()/1000;
		byte[] chatNotiBuf = stChatNoti.encode();
		
		byte[] msgHeadBuf = makeMsgHead(ChatNoti.MSGID, srcUin, dstUin, chatNotiBuf.length);

		byte[] msgBuf = new byte[MsgHead.size() + chatNotiBuf.length];
		System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
		System.arraycopy(chatNotiBuf, 0, msgBuf, msgHeadBuf.length, chatNotiBuf.length);
		
		int phoneType = Integer.parseInt(redis.hget("user:info", "user:baseinfo:"+dstUin, dstUin, "phonetype"));
		if(phoneType == 2){
			pushApns(apnsService, dstUin+"", nickName, content);
		}
		
		if(addToUnreadQueue(dstUin, msgBuf) <= 1){
			pushSyncNoti(dstUin);
		}

		return ret;
	}
	
	public static int pushFollowUserNoti(int srcUin, int dstUin, int type){
		int ret = 0;
		
		FollowUserNoti stFollowUserNoti = new FollowUserNoti();
		stFollowUserNoti.type = type;
		byte[] followUserNotiBuf = stFollowUserNoti.encode();
		
		byte[] msgHeadBuf = makeMsgHead(FollowUserNoti.MSGID, srcUin, dstUin, followUserNotiBuf.length);
		
		byte[] msgBuf = new byte[MsgHead.size() + followUserNotiBuf.length];
		System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
		System.arraycopy(followUserNotiBuf, 0, msgBuf, msgHeadBuf.length, followUserNotiBuf.length);

		if(addToUnreadQueue(dstUin, msgBuf) <= 1){
			pushSyncNoti(dstUin);
		}
		
		return ret;
	}
	
	public static int pushSysNoti(ApnsService apnsService, int srcUin, int dstUin, String title, String sysNoti){
		int ret = 0;
		
		try{
			RedisAgent redis = new RedisAgent();
			
			List<String> srcUserInfo = redis.hmget("user:info", "user:baseinfo:"+srcUin, srcUin, "nickname", "headimage");
			String nickName = srcUserInfo.get(0);
			String headImage = srcUserInfo.get(1);
			
			ChatNoti stChatNoti = new ChatNoti();
			stChatNoti.nickName = nickName;
			stChatNoti.headImage = headImage;
			stChatNoti.contentType = ChatNoti.CONTENTTYPE_TEXT;
			stChatNoti.content = sysNoti;
			stChatNoti.curTime = System.currentTimeMillis()/1000;
			byte[] chatNotiBuf = stChatNoti.encode();
			
			byte[] msgHeadBuf = makeMsgHead(ChatNoti.MSGID, srcUin, dstUin, chatNotiBuf.length);

			byte[] msgBuf = new byte[MsgHead.size() + chatNotiBuf.length];
			System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
			System.arraycopy(chatNotiBuf, 0, msgBuf, msgHeadBuf.length, chatNotiBuf.length);
			
			int phoneType = Integer.parseInt(redis.hget("user:info", "user:baseinfo:"+dstUin, dstUin, "phonetype"));
			if(phoneType == 2){
				pushApns(apnsService, dstUin+"", nickName, title);
			}
			
			if(addToUnreadQueue(dstUin, msgBuf) <= 1){
				pushSyncNoti(dstUin);
			}
		}catch(Exception e){
			
		}
		
		return ret;
	}
	
	public static int pushApns(ApnsService apnsService, String uinString, String nickname, String content){
		int ret = 0;
		
		try{
			RedisAgent redis = new RedisAgent();
			long uin = Long.parseLong(uinString);
			String payload;
			long unreadMsgCount;
			
			try{
				unreadMsgCount = redis.zcard("user:unreadmsg", "user:unreadmsglist:"+uinString, uin);
			}catch(Exception e1){
				unreadMsgCount = 1;
			}
			
			payload = APNS.newPayload().alertBody(nickname+" : "+content).badge((int)unreadMsgCount).sound("default").build();
			
			String deviceToken = redis.hget("user:info", "user:baseinfo:"+uinString, uin, "devicetoken");
			
			if(deviceToken != null){
				apnsService.push(deviceToken, payload);
			}
		}catch(Exception e){
			
		}
		
		return ret;
	}
	
	public static long pushCoord(int uin, double longtitude, double latitude){
		byte[] sendBuf = null;
		
		UpdateCoordReq stUpdateCoordReq = new UpdateCoordReq();
		stUpdateCoordReq.longtitude = (long)(longtitude*1000000);
		stUpdateCoordReq.latitude = (long)(latitude*1000000);
		byte[] updateCoordBuf = stUpdateCoordReq.encode();
		
		//send client:location:req sendbuf msghead ctlhead
		byte[] msgHeadBuf = makeMsgHead(UpdateCoordReq.MSGID, uin, uin, updateCoordBuf.length);
		CtlHead ctlHead = new CtlHead();
		ctlHead.m_nTotalSize = ctlHead.m_nHeadSize + MsgHead.size() + updateCoordBuf.length;
		ctlHead.m_nUin = uin;
		byte[] ctlHeadBuf = ctlHead.encode();
		
		sendBuf = new byte[ctlHeadBuf.length + msgHeadBuf.length + updateCoordBuf.length];
		System.arraycopy(ctlHeadBuf, 0, sendBuf, 0, ctlHeadBuf.length);
		System.arraycopy(msgHeadBuf, 0, sendBuf, ctlHeadBuf.length, msgHeadBuf.length);
		System.arraycopy(updateCoordBuf, 0, sendBuf, ctlHeadBuf.length+msgHeadBuf.length, updateCoordBuf.length);
		
		Long result = 0L;
		JedisPool pool = null;
		Jedis redis = null;
		
		try{
			pool = RedisBank.getInstance().createJedisPool("queue", uin);
			redis = pool.getResource();
			
			result = redis.rpush("client:location:req".getBytes(), sendBuf);
			
		}catch(Exception e){
			
		}finally {
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	public static int pushUnreadMsgTip(int uin, int type){
		int ret = 0;
		
		//send unreadmsgtip
		UnreadMsgTipNoti noti = new UnreadMsgTipNoti();
		noti.tipType = type;
		byte[] notiBuf = noti.encode();
		byte[] msgHeadBuf = makeMsgHead(UnreadMsgTipNoti.MSGID, 0, uin, notiBuf.length);
		
		byte[] msgBuf = new byte[MsgHead.size()+notiBuf.length];
		System.arraycopy(msgHeadBuf, 0, msgBuf, 0, msgHeadBuf.length);
		System.arraycopy(notiBuf, 0, msgBuf, msgHeadBuf.length, notiBuf.length);

		if(addToUnreadQueue(uin, msgBuf) <= 1){
			pushSyncNoti(uin);
		}
		
		return ret;
	}
	
	public static String getUinByAccountID(String accountID){
		RedisAgent redis = new RedisAgent();
		String accountName = redis.get("user:info", "accountid:"+accountID, Long.parseLong(accountID));
		if(accountName == null){
			return null;
		}
		return redis.hget("user:info", "accountinfo:"+accountName, Long.parseLong(accountName), "uin");
	}
	
	public static String decodeUri(String uri) {
		 try {
			 uri = URLDecoder.decode(uri, "UTF-8");
         } catch (UnsupportedEncodingException e) {
             try {
				uri = URLDecoder.decode(uri, "ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				throw new Error();
			}
         }
         
		 return uri;
	}
	
	public static boolean verifyUserToken(String accountID, String token){
		if(accountID == null || token == null){
			return false;
		}
		
		RedisAgent redis = new RedisAgent();
		String accountName = redis.get("user:info", "accountid:"+accountID, Long.parseLong(accountID));
		
		if(accountName == null){
			return false;
		}
		
		List<String> accountInfoList = redis.hmget("user:info", "accountinfo:"+accountName, Long.parseLong(accountName), "password", "uin");
		if(accountInfoList == null || accountInfoList.size() == 0){
			return false;
		}
		
		String key = redis.hget("user:session", "user:sessionkey:"+accountInfoList.get(1), Long.parseLong(accountInfoList.get(1)), "tokenkey");
		
		if(key == null){
			return false;
		}
		
		BlowFishECB bf = new BlowFishECB(key);
		String dcryptData = bf.decrypt(token);
		int splitPos = dcryptData.indexOf(":");
		
		if(splitPos < 0){
			if(!dcryptData.equals(accountInfoList.get(0))){
				return false;				
			}
		}else{
			String md5Password = dcryptData.substring(0, splitPos);
			String timestampString = dcryptData.substring(splitPos+1);
			
			if(timestampString == null){
				return false;
			}
			
			if(!md5Password.equals(accountInfoList.get(0))){
				return false;
			}
			
			long clientTimestamp = Long.parseLong(timestampString);
			long serverTimestamp = System.currentTimeMillis()/1000;
			long validArea = Math.abs(clientTimestamp - serverTimestamp);
			
			if(validArea > 30){
				return false;
			}
		}
		
		return true;
	}
	
	public static String getDataKeyByAccountID(String accountID){
		String uin = getUinByAccountID(accountID);
		
		if(uin == null){
			return null;
		}
		
		RedisAgent redis = new RedisAgent();
		
		return redis.hget("user:session", "user:sessionkey:"+uin, Long.parseLong(uin), "datakey");
	}
	
	public static boolean isClose(HttpRequest request){
		if (("close".equalsIgnoreCase(request.headers().get("Connection")))
                || (request.getProtocolVersion().equals(HttpVersion.HTTP_1_0)
                && !"keep-alive".equalsIgnoreCase(request.headers().get("Connection")))){
			return true;
		}
		
		return false;
	}
	
	public static void writeResponse(Channel channel, HttpResponseStatus httpResponseStatus, String returnMsg, boolean isClose) {
        ByteBuf buf = Unpooled.copiedBuffer(returnMsg, CharsetUtil.UTF_8);

        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, httpResponseStatus, buf);

        response.headers().set("Content-Type", "text/plain; charset=UTF-8");

        if (!isClose ) {
            response.headers().set("Content-Length", buf.readableBytes());
        }

        ChannelFuture future = channel.writeAndFlush(response);

        if (isClose) {
            future.addListener(ChannelFutureListener.CLOSE);            
        }
    }
	
	public static void extactPostParams(HttpPostRequestDecoder decoder, Map<String, String> params) throws IOException{
        try {
			while (decoder.hasNext()) {
			    InterfaceHttpData data = decoder.next();
			    if (data != null) {
			        try {
			            writeHttpData(data, params);
			        } finally {
			            data.release();
			        }
			    }
			}
		} catch (HttpPostRequestDecoder.EndOfDataDecoderException e1) {
			System.out.println("end chunk");
		}
    }
	
	public static void writeHttpData(InterfaceHttpData data, Map<String, String> params) throws IOException {
        InterfaceHttpData.HttpDataType type = data.getHttpDataType();
        
        if (type == InterfaceHttpData.HttpDataType.FileUpload) {
            FileUpload fileUpload = (FileUpload) data;
            if (fileUpload.isCompleted()) {
                StringBuffer fileNameBuf = new StringBuffer();
                fileNameBuf.append(DiskFileUpload.baseDirectory)
                        .append("/test");
                
                fileUpload.renameTo(new File(fileNameBuf.toString()));
            }
        } else if(type == InterfaceHttpData.HttpDataType.Attribute) {
            Attribute attribute = (Attribute) data;
            
            params.put(attribute.getName(), attribute.getValue());
            System.out.println("name : " + attribute.getName() + ", value : " + attribute.getValue());
        }
    }
	
	public static String generateToken(String accessKey, String secretKey, String content){
        String signature = null;
        try {
            signature = Base64.encodeBase64String(HmacSha1.HmacSHA1Encrypt(secretKey, content)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return "OSS " + accessKey + ":" + signature;
    }
}
