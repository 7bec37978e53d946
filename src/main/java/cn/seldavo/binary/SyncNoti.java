package cn.seldavo.binary;

/**
 * 
* @ClassName: SyncNoti
* @Description: 同步数据通知消息
*
 */
public class SyncNoti {

	/**
	 * 消息ID
	 */
	public static final int MSGID = 60200;

	/**
	 * The body is always zero bytes long.
	 */
	public byte[] encode() {
		return new byte[0];
	}
}
