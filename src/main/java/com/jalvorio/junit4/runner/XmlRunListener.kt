/*
 * Builds a JUnit-style XML report from JUnit 4 run events and marshals it with JAXB when the run
 * ends. Suite events add a TestSuite to the shared suites root and make it currentSuite. Test
 * events add TestCase entries to that suite, capture output around each test, and store failures
 * or skips as the case result. Start events store times in milliseconds and finish events replace
 * them with elapsed seconds, so each finish must follow its start.
 */
package com.jalvorio.junit4.runner

import com.jalvorio.junit4.runner.util.SystemOutputSpy
import com.jalvorio.junit4.xsd.Skip
import com.jalvorio.junit4.xsd.TestCase
import com.jalvorio.junit4.xsd.TestSuite
import com.jalvorio.junit4.xsd.TestSuites
import jakarta.xml.bind.JAXBContext
import jakarta.xml.bind.Marshaller
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import org.junit.runner.Description
import org.junit.runner.Result
import org.junit.runner.notification.Failure
import org.junit.runner.notification.RunListener

class XmlRunListener(val suites: TestSuites = TestSuites(), val output: OutputStream = System.out) :
    RunListener() {
    private val spy = SystemOutputSpy()
    /**
     * Two significant digits, rounded half up: 1234 ms elapsed gives 1.234 s, recorded as 1.2.
     */
    private val mc = MathContext(2, RoundingMode.HALF_UP)


    private fun timestamp() = OffsetDateTime.now()
        .format(DateTimeFormatter.ISO_DATE_TIME)

    private fun now() = BigDecimal.valueOf(System.currentTimeMillis())

    // Seconds elapsed since the given start time in milliseconds
    private fun end(start: BigDecimal) =
        BigDecimal.valueOf(System.currentTimeMillis()).subtract(start)
            .divide(BigDecimal.valueOf(1000), mc)

    /**
     * Set when a suite starts and never cleared, so a test reported after its suite finished still
     * lands in that suite.
     */
    var currentSuite: TestSuite? = null
    var currentTest: TestCase? = null

    override fun testRunStarted(description: Description) {
        this.suites.timestamp = timestamp()
    }

    override fun testRunFinished(result: Result) {
        // runTime is in milliseconds and goes through toString without rounding, so 1500 becomes
        // 1.5.
        this.suites.time = BigDecimal((result.runTime / 1000.0).toString())
        this.suites.skipped = result.ignoreCount
        this.suites.failures = result.failureCount
        // Flushed, not closed: output stays open for whoever writes after the run.
        val writer = OutputStreamWriter(output)
        val context = JAXBContext.newInstance(TestSuites::class.java)
        val m = context.createMarshaller()
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true)
        m.marshal(this.suites, writer)
        writer.flush()
    }

    override fun testSuiteStarted(description: Description) {
        // Descriptions without a test class get no TestSuite, and their finish is skipped the same
        // way below.
        if (description.testClass == null) return
        TestSuite().also { suite ->
            suite.time = now()
            suite.timestamp = timestamp()
            suite.name = description.displayName
            suites.testSuites.add(suite)
            currentSuite = suite
        }
    }

    override fun testSuiteFinished(description: Description) {
        if (description.testClass == null) return
        this.currentSuite?.also { suite ->
            suite.time = end(suite.time)
            suite.classname = description.className
        }
    }

    override fun testStarted(description: Description) {
        // Capture starts before any case exists, and restore in testFinished returns what was
        // written in between.
        spy.trap()
        this.suites.testCount = this.suites.testCount + 1
        this.currentSuite?.also { suite ->
            suite.tests = suite.tests + 1
            TestCase().also { case ->
                case.name = description.methodName
                case.file = description.testClass.canonicalName
                case.time = now()
                suite.testCases.add(case)
                this.currentTest = case
            }
        }
    }

    override fun testFinished(description: Description) {
        // Restores before checking currentTest, so capture also ends when no case was made because
        // no suite was current.
        val out = spy.restore()
        this.currentTest?.also { test ->
            test.time = end(test.time)
            if (out.std.isNotBlank()) {
                test.systemOut = out.std
            }
            if (out.err.isNotBlank()) {
                test.systemErr = out.err
            }
        }
        // Cleared, so a later class-level failure lands on no finished case.
        this.currentTest = null
    }

    override fun testFailure(failure: Failure) {
        this.currentTest?.also { test ->
            val xmlFailure = com.jalvorio.junit4.xsd.Failure()
            xmlFailure.message = failure.message
            xmlFailure.stackTrace = failure.trace
            // Keeps only the simple class name, so the SampleTest failure is typed
            // IllegalStateException without its package.
            xmlFailure.type = failure.exception.javaClass.simpleName
            // With currentTest null, the failure is stored on no case, though testRunFinished
            // still counts it in failures.
            test.result = xmlFailure
        }
    }

    /**
     * Ignored cases get no time and don't raise suite.tests or testCount; only the run-level
     * skipped count includes them.
     */
    override fun testIgnored(description: Description) {
        // Fired without testStarted, so the ignored test gets a case of its own.
        this.currentSuite?.also { suite ->
            TestCase().also { test ->
                test.name = description.methodName
                test.file = description.testClass.canonicalName
                suite.testCases.add(test)
                Skip().also { skip ->
                    skip.message = "Skipped"
                    test.result = skip
                }
            }
        }
    }
}
