/*
 * Swaps System.out and System.err for in-memory streams in trap and restores the saved streams in
 * restore, which returns the text caught in between, so each trap needs a matching restore.
 */
package com.jalvorio.junit4.runner.util

import java.io.ByteArrayOutputStream
import java.io.PrintStream

// Captures what is written to System.out and System.err between trap and restore.
class SystemOutputSpy {
    class Output(val std: String, val err: String)

    private val std = ByteArrayOutputStream()
    private val err = ByteArrayOutputStream()
    private var originalOut = System.out
    private var originalErr = System.err

    fun trap() {
        std.reset()
        err.reset()
        // also reads System.out before setOut replaces it, so the saved stream is the previous
        // one.
        originalOut = System.out.also { System.setOut(PrintStream(std, true)) }
        originalErr = System.err.also { System.setErr(PrintStream(err, true)) }
    }

    fun restore(): Output {
        System.setOut(originalOut)
        System.setErr(originalErr)
        return Output(std.toString(), err.toString())
    }
}
