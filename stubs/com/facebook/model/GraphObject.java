// Stand-in for the Facebook SDK 3.x: a Graph API object backed by a JSONObject.
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	final class Factory {
		private Factory() {
		}

		// Getters read the JSON key in snake case: getFirstName() reads "first_name".
		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			InvocationHandler handler = new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					int n = args == null ? 0 : args.length;
					if (name.equals("equals") && n == 1)
						return proxy == args[0];
					if (name.equals("hashCode") && n == 0)
						return System.identityHashCode(proxy);
					if (name.equals("toString") && n == 0)
						return "GraphObject" + json;
					if (name.equals("getInnerJSONObject"))
						return json;
					if (name.equals("getProperty") && n == 1)
						return value(json.opt((String) args[0]));
					if (name.startsWith("get") && n == 0) {
						Object v = value(json.opt(name.substring(3).replaceAll("(?<=.)([A-Z])", "_$1").toLowerCase()));
						if (method.getReturnType() == String.class)
							return v == null ? null : v.toString();
						// Values are not converted, so a nested JSONObject is not wrapped as a
						// GraphObject, as the SDK's proxy would do.
						return method.getReturnType().isInstance(v) ? v : null;
					}
					// Setters throw here too, whereas the SDK's proxy supports them.
					throw new UnsupportedOperationException(name);
				}
			};
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] { graphObjectClass }, handler));
		}

		private static Object value(Object v) {
			return v == JSONObject.NULL ? null : v;
		}
	}
}
