/*
 * Two data kinds, Offical and General, visible only inside this package.
 */
package com.ixdetro.pictalk.fragment;

enum DataType {
    Offical, General
};
