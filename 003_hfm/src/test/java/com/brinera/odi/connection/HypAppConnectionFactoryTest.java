/*
 * Tests the static lookups of HypAppConnectionFactory by application type. For HFM, the
 * connection, reader and writer are expected to come from the HFM classes, and a missing required
 * key is expected to fail. Essbase and Planning are expected to throw ODIHAppException, while type
 * numbers that match no application are expected to return null.
 */
package com.brinera.odi.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HypAppConnectionFactoryTest {

	/**
	 * Each call builds a new mutable map with the four connection keys, so a test can remove a key
	 * without affecting another test.
	 */
	private static Map connectionProperties() {
		Map props = new HashMap();
		props.put("SERVER", "cluster1");
		props.put("APPLICATION_NAME", "Comma");
		props.put("USER", "admin");
		props.put("PASSWORD", "secret");
		return props;
	}

	@Test
	public void hfmObjectsComeFromTheMappedFactory() throws Exception {
		Map props = connectionProperties();
		assertEquals("com.brinera.odi.hfm.ODIHFMAppReverser", HypAppConnectionFactory
				.getAppConnection(HypAppConnectionFactory.APP_HFM, props).getClass().getName());
		assertEquals("com.brinera.odi.hfm.ODIHFMAppReader", HypAppConnectionFactory
				.getAppReader(HypAppConnectionFactory.APP_HFM, props).getClass().getName());
		assertEquals("com.brinera.odi.hfm.ODIHFMAppWriter", HypAppConnectionFactory
				.getAppWriter(HypAppConnectionFactory.APP_HFM, props).getClass().getName());
		// With PASSWORD removed, the factory must reject the map, and its message must name the
		// missing key.
		props.remove("PASSWORD");
		try {
			HypAppConnectionFactory.getAppConnection(HypAppConnectionFactory.APP_HFM, props);
			fail();
		} catch (ODIHAppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("PASSWORD"));
		}
	}

	@Test
	public void unmappedTypesFailAndUnknownTypesGiveNull() throws Exception {
		Map props = connectionProperties();
		int[] unmapped = { HypAppConnectionFactory.APP_ESSBASE, HypAppConnectionFactory.APP_PLANNING };
		for (int i = 0; i < unmapped.length; i++) {
			try {
				HypAppConnectionFactory.getAppConnection(unmapped[i], props);
				fail("appType " + unmapped[i]);
			} catch (ODIHAppException e) {
			}
		}
		// These numbers are expected to match no application type, so all three lookups return
		// null instead of throwing.
		assertNull(HypAppConnectionFactory.getAppConnection(7, props));
		assertNull(HypAppConnectionFactory.getAppReader(-1, props));
		assertNull(HypAppConnectionFactory.getAppWriter(3, props));
	}
}
