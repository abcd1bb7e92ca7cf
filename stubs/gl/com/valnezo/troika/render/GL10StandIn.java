// Stand-in for the GPU behind GL10, for the start and the tests: there is no GL surface here, so
// this does the driver's part that the host layer depends on. glGenTextures hands out fresh texture
// names, glGetString answers with a name, and every call is recorded in order.
package com.valnezo.troika.render;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class GL10StandIn {
	/** Each GL call received, as its name and arguments, e.g. "glBindTexture [3553, 1]". */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public final GL10 gl;
	private int mLastTextureName;

	public GL10StandIn() {
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (method.getDeclaringClass() == Object.class) {
						return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? 0 : "GL10StandIn";
					}
					calls.add(name + " " + Arrays.toString(args));
					if (name.equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (int) args[0]; i++) {
							names[(int) args[2] + i] = ++mLastTextureName;
						}
					}
					if (name.equals("glGetString")) {
						return "GL10StandIn";
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? 0 : type == boolean.class ? false : null;
				});
	}

	/** The recorded calls of the given GL method, in order. */
	public List<String> callsOf(String method) {
		List<String> found = new ArrayList<String>();
		synchronized (calls) {
			for (String call : calls) {
				if (call.startsWith(method + " ")) {
					found.add(call);
				}
			}
		}
		return found;
	}
}
