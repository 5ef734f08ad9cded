package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Looks up members of objects by name, as the menus, trees and forms describe them: a path of
 * names separated by dots is followed from an object, each name read through its getter
 * ({@code getName}, {@code isName}), a method without arguments of that name or a field.
 * <p>
 * An instance calls the method {@code name} of its target with the arguments of the call
 * ({@link #invoke()}, {@link #invokeWith(ClickContext)}, {@link #build(PropertyStore)} ...). The
 * signatures of the members looked up are kept in the two lists of signatures while they are used.
 */
public class DescriptorLookup {

	/** Signatures of the members in use. */
	public static final List<MemberSignature> activeSignatures = new ArrayList<>();
	/** Signatures of the members no longer used. */
	public static final List<MemberSignature> inactiveSignatures = new ArrayList<>();

	private final String name;
	private final Object target;

	public DescriptorLookup(String name, Object target) {
		this.name = name;
		this.target = target;
	}

	// ------------------------------------------------------------------ paths

	/** The value of {@code expression} (names separated by dots) read from {@code source}; null when a name is unknown. */
	public static Object lookup(String expression, Object source) {
		if (expression == null || expression.isEmpty() || source == null) {
			return null;
		}
		Object value = source;
		for (String part : expression.split("\\.")) {
			if (value == null) {
				return null;
			}
			value = readMember(value, part.trim());
		}
		return value;
	}

	public static Object lookup(String expression, Item3 source) {
		return lookup(expression, (Object) source);
	}

	public static Object lookup(String expression, MenuProvider source) {
		return lookup(expression, (Object) source);
	}

	public static Object find(String expression, Object source) {
		return lookup(expression, source);
	}

	public static Object resolve(String expression, Object source) {
		return lookup(expression, source);
	}

	public static Object getValue(String expression, Object source) {
		return lookup(expression, source);
	}

	public static Object getProperty(String expression, Object source) {
		return lookup(expression, source);
	}

	private static Object readMember(Object object, String member) {
		if (member.isEmpty()) {
			return object;
		}
		Class<?> type = object.getClass();
		String cap = Character.toUpperCase(member.charAt(0)) + member.substring(1);
		for (String methodName : new String[] { "get" + cap, "is" + cap, member }) {
			Method method = findMethod(type, methodName, 0);
			if (method != null) {
				try {
					return method.invoke(object);
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					Log.LOG.debug(Log.stackTrace(e));
					return null;
				}
			}
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(member);
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// try the superclass
			} catch (ReflectiveOperationException | RuntimeException e) {
				Log.LOG.debug(Log.stackTrace(e));
				return null;
			}
		}
		return null;
	}

	private static Method findMethod(Class<?> type, String methodName, int arity) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == arity) {
				return method;
			}
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == arity) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ calls

	/** Calls the method of the target with {@code args}; null when it has none that takes them. */
	private Object call(Object... args) {
		if (target == null || name == null) {
			return null;
		}
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
					continue;
				}
				Class<?>[] types = method.getParameterTypes();
				boolean fits = true;
				for (int i = 0; i < args.length && fits; i++) {
					fits = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
				}
				if (!fits) {
					continue;
				}
				MemberSignature signature = new MemberSignature(c, name, false, types);
				signature.acquire();
				try {
					method.setAccessible(true);
					return method.invoke(target, args);
				} catch (ReflectiveOperationException | RuntimeException e) {
					Log.LOG.error(Log.stackTrace(e));
					return null;
				} finally {
					signature.release();
				}
			}
		}
		return null;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == char.class) {
			return Character.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		return Short.class;
	}

	/** The method of the lookup's name that {@code source} has (one without arguments); null when it has none. */
	public Object lookup(Object source) {
		if (source == null || name == null) {
			return null;
		}
		return findMethod(source.getClass(), name, 0);
	}

	/** Calls the method without arguments. */
	public Object invoke() {
		return call();
	}

	/** Calls the method with the click context. */
	public Object invokeWith(ClickContext context) {
		return call(context);
	}

	/** Calls the method with {@code argument} and the click context. */
	public Object lookupWithArgument(Object argument, ClickContext context) {
		return call(argument, context);
	}

	/** Calls the method that builds the panel of {@code settings}. */
	public JPanel build(PropertyStore settings) {
		Object panel = call(settings);
		return panel instanceof JPanel p ? p : null;
	}

	/** Calls the method that checks the values of {@code panel}; its answer (null when they are right). */
	public Object validate(AbstractPanel panel, PropertyStore settings) {
		return call(panel, settings);
	}
}
