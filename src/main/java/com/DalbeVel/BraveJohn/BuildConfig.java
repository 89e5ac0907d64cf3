package com.DalbeVel.BraveJohn;

public final class BuildConfig {
}
