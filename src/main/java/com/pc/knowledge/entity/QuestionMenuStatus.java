/*
 * Declares no fields or methods; an instance carries meaning only through its type.
 */
package com.pc.knowledge.entity;

public class QuestionMenuStatus {
}
