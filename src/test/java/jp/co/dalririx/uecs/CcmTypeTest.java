/*
 * Round-trips a CcmType through JAXB XML and checks that the copy equals the original, which
 * compares only the code field.
 */
package jp.co.dalririx.uecs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXB;

import org.junit.Assert;
import org.junit.Test;

public class CcmTypeTest {

    @Test
    public void testMarshal() {
        CcmType t = new CcmType("hoge.xXX");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXB.marshal(t, out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        CcmType x = JAXB.unmarshal(in, CcmType.class);
        Assert.assertEquals(t, x);
    }
}
