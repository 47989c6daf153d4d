// Stand-in for the Amazon in-app purchasing SDK, which no registry serves: never sent by the stand-in.
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
}
