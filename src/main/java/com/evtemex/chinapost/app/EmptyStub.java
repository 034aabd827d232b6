package com.evtemex.chinapost.app;

/**
 * Empty class with no members or behavior.
 */
public class EmptyStub {

}
