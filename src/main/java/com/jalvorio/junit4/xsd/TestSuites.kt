/*
 * JAXB-annotated classes that model a JUnit XML report as nested testsuites, testsuite and
 * testcase elements, with each property becoming an attribute or child element through annotations
 * on its getter.
 */
package com.jalvorio.junit4.xsd

import jakarta.xml.bind.annotation.XmlAttribute
import jakarta.xml.bind.annotation.XmlElement
import jakarta.xml.bind.annotation.XmlElements
import jakarta.xml.bind.annotation.XmlRootElement
import jakarta.xml.bind.annotation.XmlType
import jakarta.xml.bind.annotation.XmlValue
import java.math.BigDecimal

// The JUnit XML report: testsuites / testsuite / testcase.
@XmlRootElement(name = "testsuites")
class TestSuites {
    /**
     * The Kotlin name differs from the XML attribute, which is written as tests.
     */
    @get:XmlAttribute(name = "tests")
    var testCount = 0
    @get:XmlAttribute var failures = 0
    @get:XmlAttribute var skipped = 0
    /**
     * Nullable, so the attribute is left out until a value is set.
     */
    @get:XmlAttribute var time: BigDecimal? = null
    @get:XmlAttribute var timestamp: String? = null
    @get:XmlElement(name = "testsuite")
    val testSuites = mutableListOf<TestSuite>()
}

class TestSuite {
    @get:XmlAttribute var name: String? = null
    @get:XmlAttribute var classname: String? = null
    @get:XmlAttribute var tests = 0
    @get:XmlAttribute var time: BigDecimal = BigDecimal.ZERO
    @get:XmlAttribute var timestamp: String? = null
    @get:XmlElement(name = "testcase")
    val testCases = mutableListOf<TestCase>()
}

/**
 * propOrder fixes the child order: the failure or skipped element first, then system-out, then
 * system-err.
 */
@XmlType(propOrder = ["result", "systemOut", "systemErr"])
class TestCase {
    @get:XmlAttribute var name: String? = null
    @get:XmlAttribute var file: String? = null
    @get:XmlAttribute var time: BigDecimal = BigDecimal.ZERO
    /**
     * Holds a Failure or a Skip, and JAXB picks the element name failure or skipped from its
     * runtime type, while null writes neither.
     */
    @get:XmlElements(XmlElement(name = "failure", type = Failure::class), XmlElement(name = "skipped", type = Skip::class))
    var result: Any? = null
    @get:XmlElement(name = "system-out")
    var systemOut: String? = null
    @get:XmlElement(name = "system-err")
    var systemErr: String? = null
}

class Failure {
    @get:XmlAttribute var message: String? = null
    @get:XmlAttribute var type: String? = null
    /**
     * The stack trace becomes the element's text content, not an attribute.
     */
    @get:XmlValue var stackTrace: String? = null
}

class Skip {
    @get:XmlAttribute var message: String? = null
}
