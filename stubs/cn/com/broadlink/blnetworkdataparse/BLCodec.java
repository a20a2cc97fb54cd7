// Byte format of the Broadlink SDK stand-in: a command is MAGIC, a code byte and its arguments; an object is its fields in name order.
package cn.com.broadlink.blnetworkdataparse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BLCodec {
	public static final int MAGIC = 0xB1;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private DataInputStream in;

	public BLCodec() {
	}

	public BLCodec(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
	}

	public static byte[] command(int code, Object... args) {
		BLCodec c = new BLCodec();
		c.bytes.write(MAGIC);
		c.bytes.write(code);
		for (Object a : args) {
			c.put(a, a.getClass());
		}
		return c.toBytes();
	}

	public static boolean isCommand(byte[] data) {
		return data != null && data.length > 1 && (data[0] & 0xff) == MAGIC;
	}

	/** Reader of a command's arguments. */
	public static BLCodec args(byte[] command) {
		BLCodec c = new BLCodec(command);
		c.get(short.class);
		return c;
	}

	/** Type of a list of elem, for put/get of a list outside an object. */
	public static Type listOf(final Class<?> elem) {
		return new ParameterizedType() {
			public Type[] getActualTypeArguments() {
				return new Type[] { elem };
			}

			public Type getRawType() {
				return ArrayList.class;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}

	public byte[] toBytes() {
		return bytes.toByteArray();
	}

	public int getInt() {
		return get(int.class);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> c) {
		return (T) get((Type) c);
	}

	public BLCodec put(Object v, Type t) {
		try {
			Class<?> c = raw(t);
			if (c == int.class || c == Integer.class) out.writeInt((Integer) v);
			else if (c == long.class || c == Long.class) out.writeLong((Long) v);
			else if (c == short.class || c == Short.class) out.writeShort((Short) v);
			else if (c == byte.class || c == Byte.class) out.writeByte((Byte) v);
			else if (c == float.class || c == Float.class) out.writeFloat((Float) v);
			else if (c == double.class || c == Double.class) out.writeDouble((Double) v);
			else if (c == boolean.class || c == Boolean.class) out.writeBoolean((Boolean) v);
			else {
				out.writeBoolean(v != null);
				if (v == null) {
					return this;
				}
				if (c == String.class) {
					out.writeUTF((String) v);
				} else if (c.isArray()) {
					out.writeInt(Array.getLength(v));
					for (int i = 0; i < Array.getLength(v); i++) {
						put(Array.get(v, i), c.getComponentType());
					}
				} else if (List.class.isAssignableFrom(c)) {
					List<?> l = (List<?>) v;
					out.writeInt(l.size());
					for (Object o : l) {
						put(o, ((ParameterizedType) t).getActualTypeArguments()[0]);
					}
				} else {
					for (Field f : fields(c)) {
						put(f.get(v), f.getGenericType());
					}
				}
			}
			return this;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Object get(Type t) {
		try {
			Class<?> c = raw(t);
			if (c == int.class) return in.readInt();
			if (c == long.class) return in.readLong();
			if (c == short.class) return in.readShort();
			if (c == byte.class) return in.readByte();
			if (c == float.class) return in.readFloat();
			if (c == double.class) return in.readDouble();
			if (c == boolean.class) return in.readBoolean();
			if (!in.readBoolean()) {
				return null;
			}
			if (c == String.class) {
				return in.readUTF();
			}
			if (c.isArray()) {
				Object a = Array.newInstance(c.getComponentType(), in.readInt());
				for (int i = 0; i < Array.getLength(a); i++) {
					Array.set(a, i, get(c.getComponentType()));
				}
				return a;
			}
			if (List.class.isAssignableFrom(c)) {
				ArrayList<Object> l = new ArrayList<Object>();
				for (int i = in.readInt(); i > 0; i--) {
					l.add(get(((ParameterizedType) t).getActualTypeArguments()[0]));
				}
				return l;
			}
			Object o = c.getDeclaredConstructor().newInstance();
			for (Field f : fields(c)) {
				f.set(o, get(f.getGenericType()));
			}
			return o;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad data", e);
		}
	}

	/** A copy made by packing and reading back. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T o, Type t) {
		return (T) new BLCodec(new BLCodec().put(o, t).toBytes()).get(t);
	}

	private static Class<?> raw(Type t) {
		return t instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) t).getRawType() : (Class<?>) t;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> l = new ArrayList<Field>();
		for (; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					l.add(f);
				}
			}
		}
		l.sort(Comparator.comparing(f -> f.getDeclaringClass().getName() + "." + f.getName()));
		return l;
	}
}
