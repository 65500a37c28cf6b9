/*
 * Loads two signature files into a ServiceCatalog and prints them. The tests only check that no
 * exception escapes, and main runs just doTest1.
 */
package org.renritia.hadas.servicecatalog;

import org.junit.Test;

public class TestServiceCatalog {

	public static void main(String[] args) throws Exception{
		
		TestServiceCatalog tsc = new TestServiceCatalog();
		
		tsc.doTest1();
	}
	
	@Test
	public void doTest1() {
		ServiceCatalog catalog = new ServiceCatalog();
		catalog.initialize("UsersService.txt");
		catalog.print();
	}

	@Test
	public void doTest2() {
		ServiceCatalog catalog = new ServiceCatalog();
		catalog.initialize("SysFunctionInterfaces.txt");
		catalog.print();
	}

}
