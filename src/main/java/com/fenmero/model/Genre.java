/*
 * Declares an empty final model type that carries no fields, methods or state.
 */
package com.fenmero.model;

public final class Genre {
}
