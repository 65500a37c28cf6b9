package org.renritia.hadas.asminterpreter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Runs an ASM program (see AsmParser for the notation) against an environment object, usually a
 * QEP operator. Each executeStep runs the program's statements once. Variables declared with
 * "state" are set from their initial values before the first step and keep their values from step
 * to step; any other variable is local to the step. Calls without a target go to the
 * environment's public methods, calls with a target to the public methods of the target's class,
 * both found by reflection from the name and the number of arguments. Errors throw AsmException.
 */
public class Interpreter {

	private Object environment;
	private AsmNode program;
	private Map<String, Object> state = new HashMap<String, Object>();
	private Map<String, Object> locals = new HashMap<String, Object>();
	private boolean started;

	public void setEnvironment(Object operator) {
		this.environment = operator;
	}

	/**
	 * Reads and parses the program and closes the stream. The state is reset; the state
	 * initializers run at the next step.
	 */
	public void initInterpreter(InputStream programStream) throws IOException {
		try (InputStream in = programStream) {
			program = AsmParser.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		state.clear();
		started = false;
	}

	public void executeStep() {
		if (program == null)
			throw new AsmException("no ASM program loaded");
		locals.clear();
		if (!started) {
			for (AsmNode item : program.children)
				if (item.kind == AsmNode.Kind.STATE)
					state.put(item.name, item.children.isEmpty() ? null : eval(item.child(0)));
			started = true;
		}
		for (AsmNode item : program.children)
			if (item.kind != AsmNode.Kind.STATE)
				exec(item);
	}

	private void exec(AsmNode node) {
		switch (node.kind) {
		case BLOCK:
			for (AsmNode statement : node.children)
				exec(statement);
			break;
		case IF:
			if (guard(node.child(0)))
				exec(node.child(1));
			else if (node.children.size() > 2)
				exec(node.child(2));
			break;
		case WHILE:
			while (guard(node.child(0)))
				exec(node.child(1));
			break;
		case ASSIGN:
			Object value = eval(node.child(0));
			if (state.containsKey(node.name))
				state.put(node.name, value);
			else
				locals.put(node.name, value);
			break;
		default:
			eval(node);
		}
	}

	private boolean guard(AsmNode expr) {
		Object value = eval(expr);
		if (!(value instanceof Boolean))
			throw new AsmException("line " + expr.line + ": guard " + expr + " is not a boolean but " + value);
		return (Boolean) value;
	}

	private Object eval(AsmNode node) {
		switch (node.kind) {
		case LITERAL:
			return node.value;
		case VAR:
			Map<String, Object> vars = state.containsKey(node.name) ? state : locals;
			if (!vars.containsKey(node.name))
				throw new AsmException("line " + node.line + ": variable " + node.name + " is read before it is set");
			return vars.get(node.name);
		case NEG:
			Object operand = eval(node.child(0));
			if (operand instanceof Integer)
				return -(Integer) operand;
			if (operand instanceof Long)
				return -(Long) operand;
			throw new AsmException("line " + node.line + ": cannot negate " + operand);
		case BINARY:
			return binary(node, eval(node.child(0)), eval(node.child(1)));
		case CALL:
			Object target = node.target == null ? environment : eval(node.target);
			Object[] args = new Object[node.children.size()];
			for (int i = 0; i < args.length; i++)
				args[i] = eval(node.child(i));
			return call(node, target, args);
		default:
			throw new AsmException("line " + node.line + ": " + node.kind + " is not an expression");
		}
	}

	private Object binary(AsmNode node, Object l, Object r) {
		String op = node.name;
		if (op.equals("=="))
			return equal(l, r);
		if (op.equals("!="))
			return !equal(l, r);
		if (!(l instanceof Number) || !(r instanceof Number))
			throw new AsmException("line " + node.line + ": " + op + " needs numbers but got " + l + " and " + r);
		Number a = (Number) l;
		Number b = (Number) r;
		if (op.equals("+") || op.equals("-")) {
			if (!isInteger(a) || !isInteger(b))
				throw new AsmException("line " + node.line + ": " + op + " needs integers but got " + l + " and " + r);
			long sum = op.equals("+") ? a.longValue() + b.longValue() : a.longValue() - b.longValue();
			if (a instanceof Integer && b instanceof Integer)
				return (int) sum;
			return sum;
		}
		int c = isInteger(a) && isInteger(b) ? Long.compare(a.longValue(), b.longValue())
				: Double.compare(a.doubleValue(), b.doubleValue());
		if (op.equals("<"))
			return c < 0;
		if (op.equals("<="))
			return c <= 0;
		if (op.equals(">"))
			return c > 0;
		return c >= 0;
	}

	private static boolean isInteger(Number n) {
		return n instanceof Integer || n instanceof Long;
	}

	private static boolean equal(Object l, Object r) {
		if (l instanceof Number && r instanceof Number && isInteger((Number) l) && isInteger((Number) r))
			return ((Number) l).longValue() == ((Number) r).longValue();
		return Objects.equals(l, r);
	}

	/**
	 * Calls the first public method of the target's class with the node's name and argument count
	 * whose parameters accept the arguments. Integer and Long arguments are converted to int,
	 * long, Integer or Long parameters. getMethods() of a proxy class lists its interfaces'
	 * methods, so JAX-WS ports work as targets.
	 */
	private Object call(AsmNode node, Object target, Object[] args) {
		if (target == null)
			throw new AsmException("line " + node.line + ": call of " + node.name + " on null");
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(node.name) || m.getParameterCount() != args.length)
				continue;
			Object[] converted = convert(m.getParameterTypes(), args);
			if (converted == null)
				continue;
			try {
				return m.invoke(target, converted);
			} catch (InvocationTargetException e) {
				throw new AsmException("line " + node.line + ": " + node.name + " failed: " + e.getCause(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new AsmException("line " + node.line + ": cannot call " + node.name + ": " + e.getMessage(), e);
			}
		}
		throw new AsmException("line " + node.line + ": " + target.getClass().getName() + " has no public method "
				+ node.name + " taking " + args.length + " argument(s)");
	}

	private static Object[] convert(Class<?>[] types, Object[] args) {
		Object[] converted = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Class<?> t = types[i];
			Object a = args[i];
			boolean integer = a instanceof Integer || a instanceof Long;
			if (integer && (t == int.class || t == Integer.class))
				converted[i] = ((Number) a).intValue();
			else if (integer && (t == long.class || t == Long.class))
				converted[i] = ((Number) a).longValue();
			else if (a == null ? !t.isPrimitive() : MethodType.methodType(t).wrap().returnType().isInstance(a))
				converted[i] = a;
			else
				return null;
		}
		return converted;
	}
}
