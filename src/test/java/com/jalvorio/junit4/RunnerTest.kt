/*
 * End-to-end tests that run the tests found in com.jalvorio.junit4.runner through JUnitExpose and
 * check the XML report by XPath and the console text, and that run the nested Mixed class straight
 * through JUnitCore with the XML listener.
 */
package com.jalvorio.junit4

import com.jalvorio.junit4.runner.JUnitRunner
import com.jalvorio.junit4.runner.XmlRunListener
import com.jalvorio.junit4.runner.util.SystemOutputSpy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathFactory
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.JUnitExpose

// Outside com.jalvorio.junit4.runner, so that the runs below don't find these tests.
class RunnerTest {
    /**
     * The runs scan this package, and the assertions expect one suite, SampleTest, with three
     * cases and one failure.
     */
    private val sample = "com.jalvorio.junit4.runner"

    private fun parse(input: InputStream) = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input)

    /**
     * Evaluates to a string and trims it, so whitespace around text nodes doesn't break exact
     * comparisons.
     */
    private fun xpath(xml: Any, path: String) = XPathFactory.newInstance().newXPath().evaluate(path, xml).trim()

    @Test
    fun sampleRunWritesXmlReport() {
        val file = File.createTempFile("test-run", ".xml").also { it.deleteOnExit() }
        JUnitExpose.run(JUnitRunner.Config(sample, xml = true, xmlFile = file.path))
        val xml = parse(file.inputStream())
        // concat joins several values into one string so that a single assertEquals checks them
        // together.
        assertEquals("3 1 0", xpath(xml, "concat(/testsuites/@tests, ' ', /testsuites/@failures, ' ', /testsuites/@skipped)"))
        assertEquals("$sample.SampleTest 3", xpath(xml, "concat(/testsuites/testsuite/@name, ' ', count(//testcase))"))
        assertEquals("Oh no! IllegalStateException", xpath(xml, "concat(//failure/@message, ' ', //failure/@type)"))
        assertEquals("testWithFailure", xpath(xml, "//failure/../@name"))
        assertEquals("Output!", xpath(xml, "//testcase[@name='testWithOutput']/system-out"))
        assertEquals("Oh no! stderr!", xpath(xml, "//testcase[@name='testWithOutput']/system-err"))
    }

    @Test
    fun runWithoutXmlPrintsConsoleReportOnly() {
        // Trapped before the run, because runMain prints its summary to System.out through
        // RealSystem.
        val spy = SystemOutputSpy().also { it.trap() }
        val result = JUnitExpose.run(JUnitRunner.Config(sample))
        val out = spy.restore().std
        assertEquals(3, result.runCount)
        assertEquals(1, result.failureCount)
        assertTrue(out, out.contains("Tests run: 3,  Failures: 1"))
        // Without xml no listener is added, so no report markup may appear.
        assertFalse(out.contains("<testsuites"))
    }

    // Run only by the tests below: Surefire leaves nested classes out.
    class Mixed {
        @Test
        fun a(): Unit = throw IllegalStateException("a")

        @Ignore
        @Test
        fun b() {
        }

        @Test
        fun c() = println("c")

        // A class-level failure, after the last case has finished.
        companion object {
            @AfterClass
            @JvmStatic
            fun after(): Unit = throw IllegalStateException("after")
        }
    }

    @Test
    fun listenerReportsFailingIgnoredAndPassingTests() {
        val bytes = ByteArrayOutputStream()
        JUnitCore().also { it.addListener(XmlRunListener(output = bytes)) }.run(Mixed::class.java)
        val xml = parse(bytes.toByteArray().inputStream())
        assertEquals("a:a b:Skipped c:c", xpath(xml, "concat('a:', //testcase[@name='a']/failure/@message, " +
            "' b:', //testcase[@name='b']/skipped/@message, ' c:', //testcase[@name='c']/system-out)"))
        // One failure, not two: this requires the class-level failure from after to add no second
        // failure element.
        assertEquals("1 1", xpath(xml, "concat(count(//failure), ' ', count(//skipped))"))
    }

    @Test
    fun xmlWithoutFileGoesToStandardOutputBeforeTheSummary() {
        val spy = SystemOutputSpy().also { it.trap() }
        JUnitExpose.run(JUnitRunner.Config(sample, xml = true))
        val out = spy.restore().std
        // indexOf gives -1 when the text is absent, so the range check needs the closing tag to be
        // present and to come before the summary line.
        assertTrue(out, out.indexOf("</testsuites>") in 0 until out.indexOf("Tests run: 3,  Failures: 1"))
    }
}
