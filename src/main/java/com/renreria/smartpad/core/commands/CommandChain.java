package com.renreria.smartpad.core.commands;

/**
 * Commands run one after another. The callbacks of the running command pick the next one with
 * setNextCommand, or end the chain with finish; BleClient sends the next command once the current
 * one is finished.
 */
public abstract class CommandChain implements BleExecutable {

    private Command currentCommand;
    private Command nextCommand;
    private boolean running;

    /**
     * Sets the first command of a run with setNextCommand.
     */
    protected abstract void reset();

    public void start() {
        running = true;
        currentCommand = null;
        nextCommand = null;
        reset();
        nextCommand();
    }

    protected void setNextCommand(Command command) {
        nextCommand = command;
    }

    public boolean hasNextCommand() {
        return running && nextCommand != null;
    }

    /**
     * Makes the next command the current one, ready to be sent again even if it ran before.
     */
    public void nextCommand() {
        currentCommand = nextCommand;
        nextCommand = null;
        if (currentCommand != null) {
            currentCommand.setState(Command.STATE_EXECUTING);
        }
    }

    public Command getCurrentCommand() {
        return currentCommand;
    }

    public boolean isCurrentCommandFinished() {
        return currentCommand == null || currentCommand.isFinished();
    }

    public void finish() {
        running = false;
        nextCommand = null;
    }

    public boolean isRunning() {
        return running;
    }
}
