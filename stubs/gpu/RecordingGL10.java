package gpu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU: a GL10 that takes every call and draws nothing. It hands out texture names
 * from glGenTextures and records each call, and each draw call with the texture bound and the
 * colour set at that moment, so that a run can tell what a frame drew.
 */
public class RecordingGL10 implements InvocationHandler {

	/** One glDrawElements or glDrawArrays call, with the last glTranslatef before it. */
	public static class Draw {
		public final int texture;
		public final float[] color;
		public final float[] translation;

		Draw(int texture, float[] color, float[] translation) {
			this.texture = texture;
			this.color = color.clone();
			this.translation = translation.clone();
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public final List<String> calls = new ArrayList<String>();
	public final List<Draw> draws = new ArrayList<Draw>();

	private int nextTextureName = 1;
	private int boundTexture;
	private final float[] color = { 1f, 1f, 1f, 1f };
	private final float[] translation = new float[3];

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		calls.add(name);
		if (name.equals("glGenTextures")) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = nextTextureName++;
			}
		} else if (name.equals("glBindTexture")) {
			boundTexture = (Integer) args[1];
		} else if (name.equals("glColor4f") || name.equals("glTranslatef")) {
			float[] values = name.equals("glColor4f") ? color : translation;
			for (int i = 0; i < values.length; i++) {
				values[i] = (Float) args[i];
			}
		} else if (name.equals("glDrawElements") || name.equals("glDrawArrays")) {
			draws.add(new Draw(boundTexture, color, translation));
		}
		// Calls that return a value get 0, false or null here, where a real GL10 reports its
		// actual state.
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}

	public synchronized int count(String callName) {
		int n = 0;
		for (String call : calls) {
			if (call.equals(callName)) n++;
		}
		return n;
	}

	public synchronized void clear() {
		calls.clear();
		draws.clear();
	}
}
