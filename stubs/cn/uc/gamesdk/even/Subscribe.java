package cn.uc.gamesdk.even;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the UC game SDK's annotation: the marked method takes SDK event {@code event}. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
	int event();
}
