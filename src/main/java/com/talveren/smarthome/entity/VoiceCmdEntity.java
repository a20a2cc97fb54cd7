package com.talveren.smarthome.entity;

/**
 * 讯飞语义实体类
 *
 */
public class VoiceCmdEntity {

	// 业务域
	public String			domain;
	// 意图
	public String			intent;
	// 分数
	public int				score;
	
	public int				demand;
	
	public int				update;
	
	// abject 也是一个内部类
	public Abject	object;

	/**
	 * This is a static nested class, so it can be created without a VoiceCmdEntity.
	 */
	public static class Abject {
		// 设置的值
		public String	value;
		// 设置目前的什么类型，比如风速、风向等
		public String	settingtype;
		public String	action_time;

		@Override
		public String toString() {
			return "\t value :\t "
					+ value + "\n settingtype :\t "
					+ settingtype + "\n action_time : \t" + action_time;
		}
	}

	@Override
	public String toString() {
		// Null Strings print as "null", and so does a null object.
		return "domain:" + domain + "\t intent:" + intent + "\t score: " + score + "\t demand: " + demand
				+ "\t update: " + update + "\tobject: " + object;
	}
}
