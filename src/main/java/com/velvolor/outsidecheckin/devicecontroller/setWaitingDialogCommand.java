/*
 * Adds no members; all behavior comes from AbstractCommand.
 */
package com.velvolor.outsidecheckin.devicecontroller;

public class setWaitingDialogCommand extends AbstractCommand {
}
