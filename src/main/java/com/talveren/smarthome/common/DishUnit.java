/*
 * Builds infrared send strings for a set of remote-control keys. Each key is a 16-character bit
 * pattern. parseCode turns it into hex by putting a lead fragment first, adding one of two
 * fragments per bit, repeating that frame a given number of times and closing with an end
 * fragment; getSendCond then prefixes the fixed HZ string and a byte count. The hex fragments are
 * static fields filled by init, so init must run once before any getSendCond call, since until
 * then they are null and parseCode fails. The class holds only static state and methods.
 */
package com.talveren.smarthome.common;

import com.talveren.common.util.ConvertUtil;

public class DishUnit {
	/**
	 * Key bit patterns are read left to right by parseCode: '1' selects HEX_ONE and any other
	 * character selects HEX_ZERO. CODE_input_source and CODE_main_menu hold the same pattern and
	 * differ only in the repeat count that getSendCond passes.
	 */
	private static final String CODE_suspended = "1000000000000000";
	private static final String CODE_mute = "0101010000000001";
	private static final String CODE_page_up = "0011110000010000";
	private static final String CODE_page_down = "0001110000010000";
	private static final String CODE_voice_reduce = "0111010000000001";
	private static final String CODE_voice_add = "0110010000000001";
	private static final String CODE_item_reduce = "0111100000000000";
	private static final String CODE_item_add = "0110100000000000";
	private static final String CODE_swap = "1111010000010000";
	private static final String CODE_bilingual = "1101000000010000";
	private static final String CODE_lash_picture = "1110100000010000";
	private static final String CODE_information = "0000000000000000";
	private static final String CODE_quick_turn = "1100100000010000";
	private static final String CODE_sprite_location = "1110110000010000";
	private static final String CODE_reverse = "1100010000010000";
	private static final String CODE_jump_back = "1101100000010000";
	private static final String CODE_jump_forward = "1101110000010000";
	private static final String CODE_dvr = "1110010000010000";
	private static final String CODE_return = "0110110000000000";
	private static final String CODE_cancel = "0100100000000000";
	private static final String CODE_input_source = "0010110000000000";
	private static final String CODE_main_menu = "0010110000000000";
	private static final String CODE_left = "0111000000000000";
	private static final String CODE_right = "0110000000000000";
	private static final String CODE_video = "0111110000000000";
	private static final String CODE_ok = "0100000000000000";
	private static final String CODE_blue = "1000110000000000";
	private static final String CODE_red = "0100110000000000";
	private static final String CODE_yellow = "1000100000000000";
	private static final String CODE_green = "1101010000000000";
	private static final String CODE_star = "1001010000000000";
	private static final String CODE_pound = "1001100000000000";
	private static final String CODE_four = "0010000000000000";
	private static final String CODE_zero = "0100010000000000";
	private static final String CODE_one = "0001000000000000";
	private static final String CODE_two = "0001010000000000";
	private static final String CODE_three = "0001100000000000";
	private static final String CODE_five = "0010010000000000";
	private static final String CODE_six = "0010100000000000";
	private static final String CODE_seven = "0011000000000000";
	private static final String CODE_eight = "0011010000000000";
	private static final String CODE_nine = "0011100000000000";
	private static final String CODE_instant_watch = "0101100000000000";
	private static final String CODE_stop = "1000010000000000";
	private static final String CODE_close = "0000100000000000";
	private static final String CODE_play = "0000110000010000";
	private static final String CODE_show_the_search = "1011010000000000";
	private static final String CODE_schedules = "0101000000000000";
	private static final String CODE_SAT_ONE = "1010010000001000";
	private static final String CODE_SAT_TWO = "0000010000000000";
	/**
	 * Prefix copied unchanged to the front of every string getSendCond returns.
	 */
	private static String HZ = "3800";
	private static final int LEAD_CODE_LOW_LEVEL = 6085;
	private static final int LEAD_CODE_UP_LEVEL = 440;
	private static final int ONE_LOW_LEVEL = 1600;
	private static final int ONE_UP_LEVEL = 453;
	private static final int ZERO_LOW_LEVEL = 2800;
	private static final int ZERO_UP_LEVEL = 382;
	private static final int END_CODE_LOW_LEVEL = 99880;
	private static final int END_CODE_UP_LEVEL = 454;
	private static final double UNIT_US = 30.5D;
	/**
	 * Hex fragments used by parseCode for the lead, a one bit, a zero bit and the end of a frame;
	 * they stay null until init runs.
	 */
	private static String HEX_LED_CODE;
	private static String HEX_ONE;
	private static String HEX_ZERO;
	private static String HEX_END_CODE;

	/**
	 * Fills the four fragments by passing fixed values through ConvertUtil.tenTo16 and joining the
	 * results; the end fragment has a literal "00" between its two parts. Calling it again
	 * rebuilds the same values.
	 */
	public static void init() {
		HEX_LED_CODE = ConvertUtil.tenTo16(14) + ConvertUtil.tenTo16(200);
		HEX_ONE = ConvertUtil.tenTo16(15) + ConvertUtil.tenTo16(52);
		HEX_ZERO = ConvertUtil.tenTo16(13) + ConvertUtil.tenTo16(92);
		HEX_END_CODE = ConvertUtil.tenTo16(15) + "00" + ConvertUtil.tenTo16(3275);
	}

	/**
	 * Maps a key index from 0 to 48 to its send string: HZ, then the payload length in bytes (hex
	 * characters divided by two, converted by ConvertUtil.tenTo16 and sized to two characters by
	 * ConvertUtil.sendToSize), then the payload. Most keys repeat their frame twice; indices 2 and
	 * 4 use three repeats, and index 0 joins two frames.
	 */
	public static String getSendCond(int index) {
		String firstCode = null;
		String code = null;
		switch (index) {
		case 0:
			// Index 0 is the only two-part key. CODE_SAT_ONE is framed twice with its own end
			// fragment, then CODE_SAT_TWO is framed three times with another end fragment, and the
			// byte count covers both parts.
			firstCode = parseCode(CODE_SAT_ONE, 2);
			code = firstCode + parseCode(CODE_SAT_TWO, 3);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 1:
			// Each remaining case has this same shape with one pattern and one repeat count, so
			// adding a key takes a new pattern constant and a new case number.
			code = parseCode(CODE_mute, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 2:
			// Three repeats here instead of two, so the payload and its byte count are longer than
			// for a two-repeat key.
			code = parseCode(CODE_close, 3);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 3:
			// Input source and main menu send the same bit pattern; only this count of 2, against
			// 3 at index 4, tells them apart.
			code = parseCode(CODE_input_source, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 4:
			// Same pattern as index 3 but repeated three times.
			code = parseCode(CODE_main_menu, 3);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 5:
			code = parseCode(CODE_page_up, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 6:
			code = parseCode(CODE_page_down, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 7:
			code = parseCode(CODE_voice_add, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 8:
			code = parseCode(CODE_voice_reduce, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 9:
			// The case numbers do not follow the order of the constant declarations; the index
			// alone picks the key, so renumbering cases changes which key a caller's index sends.
			code = parseCode(CODE_ok, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 10:
			code = parseCode(CODE_item_add, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 11:
			code = parseCode(CODE_left, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 12:
			code = parseCode(CODE_right, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 13:
			code = parseCode(CODE_item_reduce, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 14:
			code = parseCode(CODE_cancel, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 15:
			code = parseCode(CODE_return, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 16:
			code = parseCode(CODE_information, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 17:
			code = parseCode(CODE_schedules, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 18:
			code = parseCode(CODE_show_the_search, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 19:
			code = parseCode(CODE_instant_watch, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 20:
			code = parseCode(CODE_red, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 21:
			code = parseCode(CODE_green, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 22:
			code = parseCode(CODE_yellow, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 23:
			code = parseCode(CODE_blue, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 24:
			code = parseCode(CODE_jump_forward, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 25:
			code = parseCode(CODE_dvr, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 26:
			code = parseCode(CODE_jump_back, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 27:
			code = parseCode(CODE_reverse, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 28:
			code = parseCode(CODE_suspended, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 29:
			code = parseCode(CODE_quick_turn, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 30:
			code = parseCode(CODE_stop, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 31:
			code = parseCode(CODE_video, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 32:
			code = parseCode(CODE_play, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 33:
			code = parseCode(CODE_one, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 34:
			code = parseCode(CODE_two, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 35:
			code = parseCode(CODE_three, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 36:
			code = parseCode(CODE_four, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 37:
			code = parseCode(CODE_five, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 38:
			code = parseCode(CODE_six, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 39:
			code = parseCode(CODE_seven, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 40:
			code = parseCode(CODE_eight, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 41:
			code = parseCode(CODE_nine, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 42:
			code = parseCode(CODE_star, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 43:
			code = parseCode(CODE_zero, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 44:
			code = parseCode(CODE_pound, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 45:
			code = parseCode(CODE_swap, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 46:
			code = parseCode(CODE_lash_picture, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 47:
			code = parseCode(CODE_sprite_location, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		case 48:
			code = parseCode(CODE_bilingual, 2);
			return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2)
					+ code;
		}
		return HZ + ConvertUtil.sendToSize(ConvertUtil.tenTo16(code.length() / 2), 2) + code;
	}

	/**
	 * Encodes one key. Example with pattern "10" and count 2: lead+ONE+ZERO makes one frame, the
	 * frame is appended twice, and HEX_END_CODE is added once, giving
	 * lead,ONE,ZERO,lead,ONE,ZERO,END. A count of 0 yields only the end fragment.
	 */
	private static String parseCode(String code, int count) {
		// Starting the buffer with HEX_LED_CODE puts the lead fragment at the head of every
		// repeated frame, not just the first.
		StringBuffer stringBuffer = new StringBuffer(HEX_LED_CODE);
		int i = 0;
		while (i < code.length()) {
			// Any character other than '1', not only '0', becomes HEX_ZERO.
			if (code.charAt(i) == '1') {
				stringBuffer.append(HEX_ONE);
			}else {
				stringBuffer.append(HEX_ZERO);
			}
			++i;
		}
		StringBuffer endCode = new StringBuffer("");
		int j = 0;
		// Each pass appends the whole frame buffer, so lead plus bits is repeated; the end
		// fragment stays outside this loop and so appears once per call.
		while (j < count) {
			endCode = endCode.append(stringBuffer);
			++j;
		}
		// String.valueOf only copies the repeated frames into a new builder before the single end
		// fragment is appended.
		return new StringBuilder(String.valueOf(endCode.toString()))
				.append(HEX_END_CODE).toString();
	}

}
