package net.garnedor.installreferrer;

public final class R {
  private R() {}

}
