/*
 * Fixed UI strings; the level refusal is built as attackTips[2] + level + attackTips[3].
 */
package unnamed;

public class Texts {
	public static String promptText = "你确定要攻击这个玩家吗？";
	/** 2 and 3 wrap the level. */
	public static String[] attackTips = { "你处于保护状态,不能攻击", "对方处于保护状态,不能攻击", "PK模式下需要达到", "级才能攻击",
			"你不能攻击这个玩家" };
	/** Touch auto-fight, key auto-fight, auto-path. */
	public static String[] modeTips = { "自动战斗中,点击屏幕取消", "自动战斗中,按键取消", "自动寻路中" };
}
