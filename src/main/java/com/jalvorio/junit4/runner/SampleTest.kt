/*
 * Three JUnit tests: one passes silently, one passes while writing to stdout and stderr, and one
 * fails by throwing.
 */
package com.jalvorio.junit4.runner

import org.junit.Test

class SampleTest {
    @Test
    fun test() {
    }

    @Test
    fun testWithOutput() {
        println("Output!")
        System.err.println("Oh no! stderr!")
    }

    @Test
    fun testWithFailure() {
        throw IllegalStateException("Oh no!")
    }
}
