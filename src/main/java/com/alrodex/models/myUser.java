package com.alrodex.models;

/**
 * Element of FavoriteFans.user. Nothing reads its keys, so it holds none.
 */
public class myUser {
}
