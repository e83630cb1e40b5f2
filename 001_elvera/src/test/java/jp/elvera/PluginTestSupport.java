package jp.elvera;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * Helpers of the plug-in packages' tests (002 and 003 take them through this module's test jar):
 * fake model objects, waiting for the event thread, and the platform's fields.
 */
public class PluginTestSupport {

	protected PluginTestSupport() {
	}

	/**
	 * Waits until the condition, tested on the event thread, holds (a background job and its done
	 * step have run).
	 */
	public static void await(BooleanSupplier condition) throws Exception {
		ProgramDriver.waitFor(10, condition::getAsBoolean);
	}

	/**
	 * Sets a field of the platform (its series, table or preference manager).
	 */
	public static void setPlatformField(String name, Object value) {
		try {
			Field field = SubioPlatform.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(SubioPlatform.getInstance(), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An implementation of the interface that answers a method by its name: a value, or a function
	 * of the arguments; other methods give null, false or 0.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return String.valueOf(answers.getOrDefault("getName", type.getSimpleName()));
			default:
				break;
			}
			Object answer = answers.get(method.getName());
			if (answer instanceof Function) {
				return ((Function<Object[], Object>) answer).apply(args);
			}
			if (answer != null) {
				return answer;
			}
			Class<?> r = method.getReturnType();
			if (!r.isPrimitive() || r == void.class) {
				return null;
			}
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : (Object) 0f;
		});
	}
}
