/*
 * Loads catalog files through ServiceCatalog and checks printing, look-ups by qualified and unique
 * name, parameter types and positions, freeing of parameters, copies and merges, and recovery from
 * a bad definition. Freeing changes the catalog's own Operation objects, so load() builds a new
 * catalog for each use, and one test holds two catalogs of the same file to show that a change in
 * one does not reach the other.
 */
package org.renritia.hadas.servicecatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ServiceCatalogTest {

	private static ServiceCatalog load(String fileName) {
		ServiceCatalog catalog = new ServiceCatalog();
		catalog.initialize(fileName);
		return catalog;
	}

	/**
	 * Swaps System.out to capture print and restores it in finally even if print throws. Line ends
	 * are normalized so the text compares alike on any platform.
	 */
	private static String printed(ServiceCatalog catalog) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			catalog.print();
		} finally {
			System.setOut(out);
		}
		return buf.toString().replace("\r\n", "\n");
	}

	private static List<String> names(Iterator<Parameter> it) {
		List<String> names = new ArrayList<String>();
		while (it.hasNext())
			names.add(it.next().getName());
		return names;
	}

	@Test
	public void lexerTokenTypesMatchParser() throws Exception {
		// Each public static int field of the parser must have a lexer field of the same name and
		// value; getField throws if the lexer lacks one.
		for (Field f : ServiceSignatureParser.class.getFields()) {
			if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()))
				assertEquals(f.getName(), f.getInt(null), ServiceSignatureLexer.class.getField(f.getName()).getInt(null));
		}
	}

	@Test
	public void loadsAndPrintsCatalogs() {
		// Services and, under each of them, operations come out sorted by name.
		assertEquals("Service friends\n"
				+ "\trelation friends : friends (STRING nickname ?, STRING friend !)\n"
				+ "Service location\n"
				+ "\trelation location : location (STRING nickname !, REAL lat !, REAL lon !)\n"
				+ "Service profile\n"
				+ "\trelation profile : profile (STRING nickname ?, INT age !, STRING city !)\n"
				+ "Service status\n"
				+ "\trelation status : status (STRING nickname ?, STRING status !)\n",
				printed(load("UsersService.txt")));

		String sys = printed(load("SysFunctionInterfaces.txt"));
		assertTrue(sys, sys.startsWith("Service sys\n\tfunction avg : sys (REAL value ?, REAL result !)\n"));
		assertTrue(sys, sys.contains("\tfunction count : sys (REAL value ?, INT result !)\n"));
		assertTrue(sys, sys.contains("\tfunction nn : sys (STRING dataset ?, REAL lat ?, REAL lon ?, STRING name !)\n"));
		// One Service line plus six function lines.
		assertEquals(7, sys.split("\n").length);
	}

	@Test
	public void looksUpOperationsAndTypes() {
		ServiceCatalog users = load("UsersService.txt");
		Operation profile = users.getOperationByQName("profile:profile");
		assertEquals("profile", profile.getServName());
		// assertSame shows both look-ups return the catalog's own object.
		assertSame(profile, users.getUniqueOperationByName("profile"));
		assertNull(users.getOperationByQName("users:profile"));
		// No service in this file offers count, so the unique look-up gives null.
		assertNull(users.getUniqueOperationByName("count"));
		assertTrue(users.opInSigHasParam("profile", "profile", "age"));
		assertFalse(users.opInSigHasParam("profile", "profile", "lat"));
		assertFalse(users.opInSigHasParam("hotels", "hotels", "age"));
		// A null service name finds no signature and gives false.
		assertFalse(users.opInSigHasParam(null, null, "age"));
		assertEquals(int.class, profile.getParameterAt(1).getTypeClass());

		ServiceCatalog sys = load("SysFunctionInterfaces.txt");
		Operation nn = sys.getUniqueOperationByName("nn");
		assertSame(nn, sys.getOperationByQName("sys:nn"));
		assertEquals("sys", nn.getServName());
		assertEquals(String.class, nn.getParameterAt(0).getTypeClass());
		assertEquals(double.class, nn.getParameterAt(1).getTypeClass());
		// nn's parameters are dataset 0, lat 1, lon 2 and name 3; value is absent, so -1.
		assertEquals(3, nn.getParameterPosition("name"));
		assertEquals(-1, nn.getParameterPosition("value"));
	}

	@Test
	public void freeingChangesOnlyThatCatalog() {
		ServiceCatalog catalog = load("UsersService.txt");
		// A second catalog of the same file; only this one is changed below.
		ServiceCatalog temp = load("UsersService.txt");
		assertFalse(temp.operationHasBoundParameters("location:location"));
		assertTrue(temp.operationHasBoundParameters("profile:profile"));
		assertFalse(temp.paramInOpIsFree("profile:profile", "nickname"));
		assertTrue(temp.paramInOpIsFree("profile:profile", "age"));

		temp.setOperationParameterFree("profile:profile", "nickname");
		assertTrue(temp.paramInOpIsFree("profile:profile", "nickname"));
		// nickname was profile's only bound parameter, so freeing it leaves none.
		assertFalse(temp.operationHasBoundParameters("profile:profile"));
		assertTrue(temp.operationHasBoundParameters("status:status"));
		temp.setOperationParametersFree("friends:friends");
		assertFalse(temp.operationHasBoundParameters("friends:friends"));

		assertFalse(catalog.paramInOpIsFree("profile:profile", "nickname"));
		assertTrue(catalog.operationHasBoundParameters("friends:friends"));
		// Iteration follows the order of the definition.
		assertEquals(List.of("nickname", "age", "city"), names(catalog.getOpParametersIterator("profile:profile")));
	}

	@Test
	public void copiesAndMergesAreIndependent() {
		ServiceCatalog catalog = load("UsersService.txt");
		Operation profile = catalog.getOperationByQName("profile:profile");
		Operation location = catalog.getOperationByQName("location:location");

		Operation copy = profile.copy();
		// The copy is deep, so renaming and freeing its parameter leaves profile unchanged.
		copy.getParameterAt(0).setName("#a");
		copy.getParameterAt(0).setFree();
		assertEquals("relation profile : profile (STRING #a !, INT age !, STRING city !)", copy.toString());
		assertEquals("relation profile : profile (STRING nickname ?, INT age !, STRING city !)", profile.toString());

		// Profile's parameters come first, then location's. The result is bound because profile's
		// nickname is copied as bound.
		Operation merged = Operation.createMergedOperation(profile, location);
		assertEquals(List.of("nickname", "age", "city", "nickname", "lat", "lon"), names(merged.getParametersIterator()));
		assertTrue(merged.hasBoundParameters());
		merged.setParametersFree();
		assertFalse(merged.hasBoundParameters());
		assertTrue(profile.getParameterAt(0).isBound());
	}

	@Test
	public void reportsMalformedDefinitionAndLoadsTheOthers() throws Exception {
		File file = File.createTempFile("catalog", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "relation profile : profile (STRING nickname ?, INT age !)\n"
				+ "relation hotels : hotels (STRING city ?, FLOAT price !, STRING name !)\n"
				+ "relation status : status (STRING nickname ?, STRING status !)\n");
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures stderr, where the parser reports the error.
		System.setErr(new PrintStream(buf, true));
		ServiceCatalog catalog;
		try {
			catalog = load(file.getPath());
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString(), buf.toString().contains(file.getPath() + " line 2:"));
		assertTrue(catalog.opInSigHasParam("profile", "profile", "age"));
		assertTrue(catalog.opInSigHasParam("status", "status", "status"));
		assertEquals("relation hotels : hotels (STRING city ?, STRING name !)",
				catalog.getOperationByQName("hotels:hotels").toString());
	}
}
