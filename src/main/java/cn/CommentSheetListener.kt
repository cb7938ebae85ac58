/* Told by the comments sheet what happens in it (its actions and comment count). */
package cn

interface CommentSheetListener
