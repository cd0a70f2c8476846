package telrenor.trustnet.auth;

public class ByteUtils {

	final static int NUMERIC_CHARACTER = 0;
	final static int NON_NUMERIC_CHARACTER = 1;
	final static int VARIABLE_CHARACTER = 2;

	/**
	 * String을 요청사양에 맞춰 변환한다
	 * 
	 * @param in
	 *            변환 입력 String
	 * @param fieldLen
	 *            변환후 String 길이
	 * @param type
	 *            NUMERIC : 길이만큼 채움/앞을 0으로, NON_NUMERIC : 길이만큼 채움/뒤를 공백으로, VARIABLE :
	 *            길이만큼 자름/미만이면 그대로 반환
	 * @return 변환 결과 Byte Array
	 */
	static byte[] makeFieldForm(String in, int fieldLen, int type) {
		int i = 0, j = 0;

		/*
		 * 일단 return할 byte array에 크기를 할당하고
		 */
		byte[] temp = new byte[fieldLen];
		byte[] ba = in.getBytes(); // byte로 바꿔주고.

		/*
		 * 가변 길이가 아닌데 입력된 문자열의 bytes 길이가 만들고자 하는 길이보다 큰 경우에는, 0으로 채워진 배열을 return한다.
		 */
		if (ba.length > fieldLen && type != VARIABLE_CHARACTER) {
			return temp;
		}

		/*
		 * Type에 따라 return할 byte array를 채워준다.
		 */
		switch (type) {
		case NUMERIC_CHARACTER: // 0이 찰 경우(숫자)
			for (i = 0; i < fieldLen; i++) {
				if (i < fieldLen - ba.length) {
					temp[i] = 0x30;
				} else {
					temp[i] = ba[j++];
				}
			}
			break;

		case NON_NUMERIC_CHARACTER: // 공백이 찰 경우(문자)
			for (i = 0; i < fieldLen; i++) {
				if (i < ba.length) {
					temp[i] = ba[i];
				} else {
					temp[i] = 0x20;
				}
			}
			break;
		case VARIABLE_CHARACTER:
			if (ba.length < fieldLen)
				return ba;
			else {
				for (i = 0; i < fieldLen; i++) {
					temp[i] = ba[i];
				}
			}
			break;
		}
		return temp;
	}

	/**
	 * 특정 String에 대해 테스트를 수행한다.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String aa = "123456";
		String bb = "안녕하세요?";
		String cc = "1234567890123";
		int i = 0;
		byte[] temp1 = makeFieldForm(aa, 12, NUMERIC_CHARACTER);
		byte[] temp2 = makeFieldForm(bb, 12, NON_NUMERIC_CHARACTER);
		byte[] temp3 = makeFieldForm(cc, 20, VARIABLE_CHARACTER);

		for (i = 0; i < temp1.length; i++) {
			System.out.println(temp1[i]);
		}

		for (i = 0; i < temp2.length; i++) {
			System.out.println(temp2[i]);
		}

		for (i = 0; i < temp3.length; i++) {
			System.out.println(temp3[i]);
		}

	}

}
