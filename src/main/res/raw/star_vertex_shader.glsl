// One star quad. a_Position.x is the quad half size, a_Position.yz the star's
// projected position; the four corners differ only by a_TexCoordinate.
uniform mat4 u_MVPMatrix;

attribute vec3 a_Position;
attribute vec4 a_Color;
attribute vec4 a_Color2;        // xy: direction * 2.5, z: trail length, w: star scale
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main()
{
    // 0.75 maps the star field (shorter side +-200) onto the visible +-150 at z = 0
    vec2 centre = a_Position.yz * 0.75;

    // Quad axes: along the flight direction and across it
    vec2 dir = a_Color2.xy / 2.5;
    vec2 across = vec2(-dir.y, dir.x);

    // Corner in -1..1; the 4.0 makes a default star about two units across
    vec2 corner = (a_TexCoordinate - 0.5) * 2.0;
    float size = a_Position.x * a_Color2.w * 4.0;
    vec2 pos = centre + (dir * corner.x + across * corner.y) * size;

    // Trailing corners stretch back toward the centre. With the renderer's cap
    // (trail <= 15 * distance), dividing by 20 never lets a trail pass the centre.
    if (corner.x < 0.0)
        pos -= dir * (a_Color2.z / 20.0);

    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(pos, 0.0, 1.0);
}
