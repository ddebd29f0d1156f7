/*
 * Declares an empty final model type with no fields, methods or any state.
 */
package com.fenmero.model;

public final class Folder {
}
