package com.renreria.smartpad.core.commands;

/**
 * Anything BleClient.execute runs: a single write Command, a CommandChain or a ReadCommand.
 */
public interface BleExecutable {
}
